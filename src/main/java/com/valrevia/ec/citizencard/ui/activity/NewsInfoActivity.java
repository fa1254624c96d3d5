package com.valrevia.ec.citizencard.ui.activity;

/**
 * A news article: the web page in the "url" extra, shown by WebViewActivity (the header takes the
 * page's title, since no "title" extra is given).
 */
public class NewsInfoActivity extends WebViewActivity {
}
