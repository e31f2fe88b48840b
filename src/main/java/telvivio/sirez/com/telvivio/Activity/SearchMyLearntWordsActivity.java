package telvivio.sirez.com.telvivio.Activity;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Model.WordModel;

/**
 * Placeholder until the word search screen is written: it lets its callers compile.
 */
public class SearchMyLearntWordsActivity extends BaseActivity {
    public static ArrayList<WordModel> wordModelArrayList = new ArrayList<>();
}
