package telvivio.sirez.com.telvivio.Activity;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.Model.WordModel;

/**
 * Placeholder until the bookmarks screen is written: it lets its callers compile.
 */
public class BookMarkWordsActivity extends BaseActivity {
    public static ArrayList<WordModel> wordModelArrayList = new ArrayList<>();
}
