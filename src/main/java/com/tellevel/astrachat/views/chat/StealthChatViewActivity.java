/*
 * Chat screen that adds secure-session feedback to the base chat view and blocks screen capture of
 * the window. On each model refresh it compares the model's session-state string with the last one
 * applied, and only on a change does it re-tint the compose controls, swap the text-field
 * background, and show or hide the progress banner. In the "encrypted" and "finished" states it
 * also picks a burn-timer icon from the configured time. Group chats skip this handling entirely,
 * and the option dialog is filled with the contact's JID local part and a formatted public key.
 */
package com.tellevel.astrachat.views.chat;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import formatting.KeyFormatter;

import com.tellevel.astrachat.views.ChatViewActivity;
import com.tellevel.astrachat.views.EncryptionUtils;
import com.tellevel.mangga.AndroidApplication;
import com.tellevel.stealth.R;

import unnamed.GroupChat;

import unnamed.Contact;

public class StealthChatViewActivity extends ChatViewActivity implements View.OnClickListener{
	
	/**
	 * Last session state applied to the views; because it starts as "unknown", the first refresh
	 * with a non-null contact and any other state calls changeOTRState.
	 */
	private String otrState = "unknown";
	private TextView progressTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{			
		super.onCreate(savedInstanceState);
			
		// FLAG_SECURE keeps this window out of screenshots and screen recordings.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
			WindowManager.LayoutParams.FLAG_SECURE);
			
		// Looked up once here; changeOTRState writes the banner text into it whenever the session
		// is not in a secured state.
		progressTitle = findViewById(R.id.progress_title);
	}

	@Override
	protected void updateViewFromModel() {
		super.updateViewFromModel();
		
		// Group chats get neither the session styling nor the burn-timer icon.
		if (model.getContact() instanceof GroupChat)
			return;
		
		if (model.getContact() != null) {
			String newOtrStatus = model.getOtrState();
			// Restyles only when the state string changes, so repeated refreshes do not restart
			// the progress animation or rebuild the banner text.
			if (!otrState.equals(newOtrStatus)) {
				changeOTRState(newOtrStatus);
				this.otrState = newOtrStatus;
			}
		}
		
		// The burn icon and its accent tint are set only in the two secured states with the timer
		// enabled; in any other state the unsecured tint from changeOTRState stays on the button.
		if ((otrState.equals("encrypted") || otrState.equals("finished"))
				&& model.isBurnTimerEnabled()) {
			long burnTime = model.getBurnTime();			
			// The drawable is looked up by name, so a burn time of 30 asks for ic_burn_time_30;
			// getIdentifier returns 0 when no drawable has that name, which falls back to
			// ic_burn_time_0.
			int resourceId = getResources().getIdentifier("ic_burn_time_" + burnTime, "drawable", this.getPackageName());
			if (resourceId == 0) {
				resourceId = R.drawable.ic_burn_time_0;
			}
			
			btnBurnTimer.setImageResource(resourceId);
			btnBurnTimer.setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);				
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void changeOTRState(String state) {
		// Every branch below assigns a background, and the compose field receives it after the
		// branch.
		int backgroundResource = 0;
		int colour;
		// "encrypted" and "finished" both tint the controls with the accent colour and hide the
		// progress banner; they differ only in the field background.
		if ("encrypted".equals(state)) {
			backgroundResource = R.drawable.textfield_background_encrypted;
			btnMoreOption.setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);
			btnEmoticon.setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);
			sendButton.setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);
			voiceMessageButton.setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);
						
			findViewById(R.id.secure_chat_progress).setVisibility(View.GONE);
		}
		else if ("finished".equals(state)) {
			backgroundResource = R.drawable.textfield_background_authenticated;
			
			btnMoreOption.setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);
			btnEmoticon.setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);
			sendButton.setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);
			voiceMessageButton.setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);
						
			findViewById(R.id.secure_chat_progress).setVisibility(View.GONE);
		}
		else {
			// Any other state, including the key-exchange ones, counts as unsecured: the controls
			// and the burn timer take the unsecured colour, and the animated banner is shown.
			backgroundResource = R.drawable.textfield_background_unsecure;
			
			colour = ContextCompat.getColor(this, R.color.unsecured);
			btnMoreOption.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
			btnEmoticon.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
			sendButton.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
			voiceMessageButton.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
			btnBurnTimer.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
						
			final ImageView progressBar = findViewById(R.id.progress_bar);
			progressBar.setBackgroundResource(R.drawable.custom_indeterminate_progress);
				        
			final AnimationDrawable animation = (AnimationDrawable) progressBar.getBackground();
			if (animation != null) {
				// The animation start is posted to the view's queue so it runs on a later UI pass,
				// after the new background has been set.
				progressBar.post(new Runnable() {
					@Override
					public void run() {
						  animation.start();
					}
				});
			}
			
			// The banner text is the base label plus at most one suffix, checked in this order: no
			// network, then contact offline, then one of the three key-exchange states; any other
			// state adds nothing.
			String progressTitleText = getString(R.string.label_progress);
			if (!model.isConnected()) {
				progressTitleText += getString(R.string.label_progress_no_network);
			}
			else if (!model.isContactOnline()) { // contact not online
				// The key for the stored alias is the account username followed by the contact's
				// JID local part; the alias is decrypted only when the app-wide encryption flag is
				// set.
				String aliasKey = model.getAccount().getUsername() + model.getContact().getJid().getLocalPart();
				String alias = AndroidApplication.isEncrypted() ? EncryptionUtils.decrypt(model.getAlias(), null, aliasKey) : model.getAlias();
				progressTitleText += String.format(getString(R.string.label_progress_contact_offline), alias);
			} 			
			else if ("awaitingdhkey".equals(state)) {
				progressTitleText += getString(R.string.label_progress_exchanging_key);
			}
			else if ("awaitingrevealsig".equals(state)) {
				progressTitleText += getString(R.string.label_progress_exchanging_key);
			}
			else if ("awaitingsig".equals(state)) {
				progressTitleText += getString(R.string.label_progress_exchanging_key);
			}
			
			progressTitle.setText(progressTitleText);
			
			findViewById(R.id.secure_chat_progress).setVisibility(View.VISIBLE);
		}
		
		messageComposeField.setBackgroundResource(backgroundResource);
	}
		
	public void stateChanged() {		
	}
	
	@Override
	protected void addPhoneNumberTextInOptionDialog(Dialog dialog,
			Contact contact) {
		super.addPhoneNumberTextInOptionDialog(dialog, contact);
			
		TextView numberView = dialog.findViewById(R.id.phone);
		// Shows the contact's JID local part as the number, written after the base class has set
		// up the dialog.
		numberView.setText(contact.getJid().getLocalPart());			
	}
	
	@Override
	protected void addPublicKeyInOptionDialog(Dialog dialog) {			
		TextView publicKey = dialog.findViewById(R.id.public_key);
		TextView labelPublicKey = dialog.findViewById(R.id.label_public_key);
		
		publicKey.setVisibility(View.VISIBLE);
		labelPublicKey.setVisibility(View.VISIBLE);
		
		String key = model.getPublicKey();
		// The second argument is half the key length, for example 64 for a 128-character key.
		publicKey.setText(KeyFormatter.format(key, key.length() / 2));
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected int getAdditionalYLocationOfOptionButton() {
		// The option button is shifted down by the progress banner's current height only when
		// app-wide encryption is on; otherwise there is no offset.
		if (!AndroidApplication.isEncrypted())
			return 0;

		return findViewById(R.id.secure_chat_progress).getHeight();
	}
}
