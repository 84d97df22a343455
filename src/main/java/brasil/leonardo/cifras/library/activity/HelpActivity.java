/*
 * Shows a help page whose HTML intro has clickable links, and opens TopicActivity for the topic
 * the user taps. onClickHelp maps each of eight layout ids to a topic string resource.
 * startInfoActivity then passes that resource id under ARG_TEXT_ID.
 */
package brasil.leonardo.cifras.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import brasil.leonardo.cifras.library.R;

public class HelpActivity extends BaseActivity {
	/**
	 * Extra key under which TopicActivity receives the topic's string resource id.
	 */
	public static String ARG_TEXT_ID = "argTextId";
	TextView  	helpPageIntro;
	Integer textId;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		helpPageIntro = (TextView)findViewById(R.id.help_page_intro);
		// LinkMovementMethod lets the links in the HTML intro respond to taps.
		helpPageIntro.setMovementMethod(LinkMovementMethod.getInstance());
		helpPageIntro.setText(Html.fromHtml(getString(R.string.helppageintro)));
		
	}
	
	public void onClickHelp(View view){

		// A view matching none of the eight ids leaves textId as an earlier click set it.
		int id = view.getId();
		if (id == R.id.help_layout1){
			textId = R.string.topicSection1;
		} else if (id == R.id.help_layout2){
			textId = R.string.topicSection2;
		} else if (id == R.id.help_layout3){
			textId = R.string.topicSection3;
		} else if (id == R.id.help_layout4){
			textId = R.string.topicSection4;
		} else if (id == R.id.help_layout5){
			textId = R.string.topicSection5;
		} else if (id == R.id.help_layout6){
			textId = R.string.topicSection6;
		} else if (id == R.id.help_layout7){
			textId = R.string.topicSection7;
		} else if (id == R.id.help_layout8){
			textId = R.string.topicSection8;
		}

		startInfoActivity(textId);
	}
	
	public void startInfoActivity( int textId) {
		// Only a non-negative id starts the topic screen.
		if (textId >= 0) {
			final Intent infoActivity = new Intent(this,
					TopicActivity.class);
			infoActivity.putExtra(ARG_TEXT_ID, textId);
			startActivity(infoActivity);
		}
	} 
	
	
}
