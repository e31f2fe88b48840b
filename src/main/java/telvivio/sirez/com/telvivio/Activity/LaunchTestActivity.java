package telvivio.sirez.com.telvivio.Activity;


/**
 * Placeholder until the screen is written: it lets its callers compile.
 */
public class LaunchTestActivity extends BaseActivity {
}
