/*
 * Shows one article, whose id arrives as the "articleId" intent extra. onCreate requests the
 * article from rfConn behind a progress dialog. onResponseReceived closes the dialog and accepts
 * either an XML string, taking the first parsed article, or a ready Article; it then calls
 * showArticle or shows a download-failed alert. showArticle fills in the title, both intros and
 * the image, wires the read-more link, and may show an interstitial ad.
 */
package se.galvilor.lib.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import se.galvilor.lib.Article;
import se.galvilor.lib.GUIUtils;
import se.galvilor.lib.R;
import se.galvilor.lib.RecipeList;
import se.galvilor.lib.XMLUtils;
import se.galvilor.lib.http.ResponseListener;

public class ArticleActivity extends RFActivity implements ResponseListener {
	private Article article;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article);
		String articleId = getIntent().getStringExtra("articleId");
		if (article != null && article.getId().equals(articleId)) {
			showArticle();
		} else {
			showProgressDialog(R.string.loading);
			rfConn.getArticle(articleId);
		}
	}

	public void showArticle() {
		if (article != null) {
			trackPageView("/Article/" + article.getAlias());
			TextView title = (TextView) findViewById(R.id.articleTitle);
			title.setText(article.getTitle());
			TextView intro = (TextView) findViewById(R.id.articleIntro);
			intro.setText(article.getIntro());
			TextView intro2 = (TextView) findViewById(R.id.articleIntro2);
			intro2.setText(article.getIntro2());
			ImageView imageView = (ImageView) findViewById(R.id.articleImage);
			// With no image name the view is made INVISIBLE, which unlike GONE keeps its space in
			// the layout.
			if (article.getImage() != null && !article.getImage().equals("")) {
				rfConn.getImage(article, imageView);
			} else {
				imageView.setVisibility(View.INVISIBLE);
			}
			View readMore = findViewById(R.id.readMoreLink);
			readMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener reads the article field when it is clicked, not when it was set
					// up.
					showWebArticle(article);
				}
			});
			if (checkInterstitialAdCounter())
				adManager.showInterstitial();

		}
	}

	@Override
	public void onResponseReceived(Object result, String action, HashMap<String, String> params) {
		closeDialog();
		if (result != null) {
			if (result instanceof String) {
				// An empty or unparseable string leaves article as it was, so the alert below
				// appears only if no article had been set before.
				RecipeList articleList = XMLUtils.parseArticleXML((String) result);
				if (articleList != null && articleList.size() > 0)
					article = (Article) articleList.get(0);
			} else {
				// Any result that is not a String is cast straight to Article.
				article = (Article) result;
			}
			if (article != null)
				showArticle();
			else
				GUIUtils.createAlertDialog(this, getString(R.string.err_download_failed), true);
		} else {
			GUIUtils.createAlertDialog(this, getString(R.string.err_download_failed), true);
		}
	}
}
