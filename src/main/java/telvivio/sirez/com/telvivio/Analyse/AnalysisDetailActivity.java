package telvivio.sirez.com.telvivio.Analyse;

import telvivio.sirez.com.telvivio.Activity.BaseActivity;

/**
 * Placeholder until the screen is written: it lets its callers compile.
 */
public class AnalysisDetailActivity extends BaseActivity {
}
