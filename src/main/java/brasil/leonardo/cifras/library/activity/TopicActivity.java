/*
 * Shows one help topic: the string resource whose id comes in the HelpActivity.ARG_TEXT_ID extra
 * is rendered as HTML, with tappable links.
 */
package brasil.leonardo.cifras.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import brasil.leonardo.cifras.library.R;

public class TopicActivity extends BaseActivity {
	Integer mTextResourceId;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic);
		
		Intent in = getIntent();
		// Without the extra the id is 0, and getString(0) throws Resources.NotFoundException.
		mTextResourceId = in.getIntExtra(HelpActivity.ARG_TEXT_ID, 0);

		TextView textView = (TextView) findViewById(R.id.topicText);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		
		textView.setText(Html.fromHtml(this.getString(mTextResourceId)));
	}
}
