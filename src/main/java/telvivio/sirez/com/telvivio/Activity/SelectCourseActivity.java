package telvivio.sirez.com.telvivio.Activity;

/**
 * Placeholder until the screen is written: it lets its callers compile and start it.
 */
public class SelectCourseActivity extends BaseActivity {
}
