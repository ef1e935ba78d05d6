/*
 * Screen for adding a contact by phone number, shown as a two-page flipper: number entry first,
 * then alias entry. Text watchers push every edit into an AddContactModel and refresh which button
 * can be tapped. updateViewFromModel pulls model values back into the fields and passes each new
 * model state to handleStateChange, which logs an event, flips the page, shows a dialog or runs an
 * injected command. Tapping add asks for the contacts-write permission; once it is granted,
 * addContact writes a raw phonebook contact and adds the number's JID to the account's roster. The
 * model and commands come in through setters and must be set before the first view update, since
 * they are read there without checks.
 */
package com.tellevel.astrachat.views.contact;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import sms.SmsIntents;

import com.tellevel.stealth.R;

import app.notify.AvatarImages;
import app.notify.PermissionRationale;

import xmpp.Jid;

import com.tellevel.astrachat.views.ViewActivityBase;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import android.support.v4.view.ViewCompat;

import java.util.ArrayList;

import unnamed.AccountManager;
import unnamed.AddContactModel;
import unnamed.AddPhonebookCommand;
import unnamed.Command;
import unnamed.EventLogger;
import unnamed.ServiceLocator;

public class AddContactViewActivity extends ViewActivityBase
{
	/**
	 * Child indexes in the view flipper: 0 is the number-entry page and 1 is the alias page.
	 */
	private static int ENTER_PHONENUMBER_VIEW = 0;
	private static int ENTER_ALIAS_VIEW = 1;
	
    private final static short SEND_INTENT_ADD_CONTACT = 28144;
    /**
     * Request code for the SMS invite; onActivityResult matches on it to finish the flow.
     */
    private final static short SEND_INTENT_INVITE_SMS = 28153;
    
	private AddContactModel model;
	
	private Command backCommand;
	private Command addCommand;
	private Command doneCommand;
	
	/**
	 * Last model state handled; handleStateChange runs only when the model reports a different
	 * value, so a repeated state does not reopen a dialog.
	 */
	private int previousModelState;
	
	private ViewFlipper viewFlipper;
	private EditText phoneNumberField;
	private EditText countryCodeField;
	private Button searchButton;
	private Button addButton;
	private EditText aliasField;
	private RxPermissions rxPermissions;
	
	/**
	 * Set after the first updateViewFromModel has found the views and attached the watchers, so
	 * this setup runs once.
	 */
	private boolean initialized = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_contacts_addContact);
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		
		rxPermissions = new RxPermissions(this);
	}
	
	
	@Override
	protected void updateMenu(Menu menu) {
	}
		
	@Override
	protected int getMenuRes() {
		return 0;
	}
	
	@Override
	protected void updateViewFromModel()
	{		
		// Views are wired lazily on the first model update, so the model must already be set when
		// this first runs.
		if (!initialized) {
			loadViews();
			initialized = true;
		}
		
		final String phone = model.getPhone();		
		final String alias = model.getAlias();
		final String countryCode = model.getCountryCode();

		// Writes to a field only when its text differs from the model, because setText fires the
		// field's TextWatcher, which writes straight back into the model; the cursor is then moved
		// to the end of the new text.
		if (countryCodeField != null && countryCode != null && !countryCode.equals(countryCodeField.getText().toString())) {
			countryCodeField.setText(countryCode);			
			countryCodeField.setSelection(countryCode.length());
		}

		if (phoneNumberField != null && phone != null && !phone.equals(phoneNumberField.getText().toString())) {
			phoneNumberField.setText(phone);
			phoneNumberField.setSelection(phone.length());
		} else if (phone == null && phoneNumberField != null) {
			phoneNumberField.setText("");
			phoneNumberField.setSelection(0);
		}
		
		if(aliasField != null && alias != null && !alias.equals(aliasField.getText().toString())) {
			aliasField.setText(alias);
		}
		else
			if(alias == null && aliasField != null)
				aliasField.setText("");
	
		final int state = model.getState();
		// Hands only actual transitions to handleStateChange, for example 2 to 10 after a
		// successful lookup.
		if(previousModelState != state) {
			previousModelState = state;
			handleStateChange(state);
		}
	}
		
	@Override
	public int getContentViewId()
	{
		return R.layout.add_contact;
	}

	private void loadViews() {
		viewFlipper = findViewById(R.id.inputPhoneAddContact);
		searchButton = findViewById(R.id.btnSearch);
		addButton = findViewById(R.id.btnAdd);
		// setBackground exists only from API 16; older devices use the deprecated
		// setBackgroundDrawable with the same drawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			searchButton.setBackground(AvatarImages.getButtonBackground(this));
			addButton.setBackground(AvatarImages.getButtonBackground(this));
		}
		else {
			searchButton.setBackgroundDrawable(AvatarImages.getButtonBackground(this));
			addButton.setBackgroundDrawable(AvatarImages.getButtonBackground(this));
		}
		// Sets the initial enabled look of both buttons from the model before any input arrives;
		// both buttons are already looked up at this point.
		updateButtonState();
		updateAliasButtonState();

		
		// phone numbers input field
		phoneNumberField = findViewById(R.id.addContactPhoneNumber);		
		countryCodeField = findViewById(R.id.country_code_field);		

		countryCodeField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) 
			{						
			}
			@Override
			public void afterTextChanged(Editable editable) 
			{						
				// The country code goes to the model after each edit and re-checks the search
				// button, since isPhoneValid can depend on it.
				model.setCountryCode(editable.toString());						
				updateButtonState();	
			}
		});

		
		final TextWatcher phoneNumberTextWatcher = new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) 
			{						
				// Each keystroke updates the model's phone and the search button; this watcher is
				// what makes updateViewFromModel compare text before calling setText.
				model.setPhone(charSequence.toString());
				updateButtonState();
			}
			@Override
			public void afterTextChanged(Editable editable) {}
		};
		
		phoneNumberField.addTextChangedListener(phoneNumberTextWatcher);
		
		final TextWatcher aliasTextWatcher = new TextWatcher()
		{
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) 
			{						
				// Alias edits drive the add button's enabled state on the alias page.
				model.setAlias(charSequence.toString());
				updateAliasButtonState();
			}
			public void afterTextChanged(Editable editable) {}
		};

		aliasField = findViewById(R.id.addAlias);		
		aliasField.addTextChangedListener(aliasTextWatcher);
		
        // Reset here so that state 0 counts as already shown, matching the page the flipper starts
        // on.
        previousModelState = 0;
        
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested for the number field, and the focus request is posted so it
        // runs after the views are laid out.
        imm.showSoftInput(phoneNumberField, InputMethodManager.SHOW_IMPLICIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        phoneNumberField.post(new Runnable() {
	           @Override
	           public void run() { 
	        	   phoneNumberField.requestFocus();
               } 
        });
	}
	
	private void updateAliasButtonState() {
		// The add button becomes tappable only for a valid alias; when disabled it fades to 50%
		// opacity over 200 ms.
		if(model.isAliasValid()) {
			addButton.setClickable(true);
			ViewCompat.animate(addButton)
	    	 .setDuration(200L)
	    	 .alpha(1f);
		}
		else {
			addButton.setClickable(false);
			ViewCompat.animate(addButton)
	    	 .setDuration(200L)
	    	 .alpha(.5f);	
		}					
	}
	
	private void updateButtonState() {
		// Same rule as the alias button, but for the search button and the model's phone validity.
		if(model.isPhoneValid()) {
			searchButton.setClickable(true);
			ViewCompat.animate(searchButton)
	    	 .setDuration(200L)
	    	 .alpha(1f);
		}
		else {
			searchButton.setClickable(false);
			ViewCompat.animate(searchButton)
	    	 .setDuration(200L)
	    	 .alpha(.5f);	
		}
	}
	
	private void handleStateChange(int state) {
		// Any dialog from the previous state is cleared first, so each state shows at most one
		// dialog.
		setDialog(null);
		
		switch(state) {
			// States 0 and 1 both show the number page; only state 1 logs INPUT_NUMBER.
			case 0:
				viewFlipper.setDisplayedChild(ENTER_PHONENUMBER_VIEW);
				break;
			case 9:
				// ServiceLocator.get throws checked reflection exceptions; here they are only
				// printed, so logging never blocks the screen change.
				try {
					((EventLogger)ServiceLocator.get(EventLogger.class)).log("AddContactViewActivity", "ERROR_FAILED_TIMEOUT", null, null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
				// a timeout is also reported as a failed search
			case 5:
				try {
					((EventLogger)ServiceLocator.get(EventLogger.class)).log("AddContactViewActivity", "ERROR_FAILED_SEARCH", null, null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
				// The shared dialog picks its message by state: 9 gives the timeout text and 5 the
				// unavailable text; OK runs the back command if it is set and enabled.
				String message = (state == 9) ? 
						getResources().getString(R.string.message_addManggaContact_timeout) :
							getResources().getString(R.string.message_addManggaContact_unavailable);
				setDialog((new AlertDialog.Builder(this))
					.setMessage(message)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								Command backCommand = AddContactViewActivity.this.backCommand;
								if (backCommand != null && backCommand.isEnabled()) {
									setDialog(null);
									backCommand.execute();
								}									
							}
						}).show());
				break;
			case 1:
				try {
					((EventLogger)ServiceLocator.get(EventLogger.class)).log("AddContactViewActivity", "INPUT_NUMBER", null, null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
				viewFlipper.setDisplayedChild(ENTER_PHONENUMBER_VIEW);
				break;
			case 10:
				try {
					((EventLogger)ServiceLocator.get(EventLogger.class)).log("AddContactViewActivity", "INPUT_ALIAS", null, null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
				// State 10 moves to the alias page and fills its label with the model's full
				// number.
				viewFlipper.setDisplayedChild(ENTER_ALIAS_VIEW);
				TextView lblInputAlias = findViewById(R.id.lblInputAlias);
				lblInputAlias.setText(String.format(getResources().getString(R.string.message_addManggaContact_setAlias),model.getFullNumber()));
				break;
			case 4:
				try {
					((EventLogger)ServiceLocator.get(EventLogger.class)).log("AddContactViewActivity", "NOT_A_REGISTERED_CONTACT", null, null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
				// An unregistered number gets a dialog that cannot be cancelled: No goes back, and
				// OK starts the SMS invite.
				setDialog((new AlertDialog.Builder(this))
					.setMessage(String.format(getResources().getString(R.string.message_referUnknownDeviceContact2), model.getFullNumber()))
					.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							Command backCommand = AddContactViewActivity.this.backCommand;
							if (backCommand != null && backCommand.isEnabled()) {
								setDialog(null);
								backCommand.execute();
							}
						}
					})
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							sendSMSIntent();
						}
					})
					.setCancelable(false)				
				.show());
				break;
			case 3:
				try {
					((EventLogger)ServiceLocator.get(EventLogger.class)).log("AddContactViewActivity", "CONTACT_ALREADY_EXISTS", null, null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
				setDialog((new AlertDialog.Builder(this))
					.setMessage(R.string.message_addManggaContact_alreadyContact)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							Command backCommand = AddContactViewActivity.this.backCommand;
							if (backCommand != null && backCommand.isEnabled()) {
								setDialog(null);
								backCommand.execute();
							}
						}
					})
				.show());
				break;
			case 2:
				try {
					((EventLogger)ServiceLocator.get(EventLogger.class)).log("AddContactViewActivity", "VALIDATING_NUMBER", null, null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
				// State 2 shows a progress dialog that cannot be cancelled; the back key cancels
				// the model's lookup instead of closing the dialog, and the resulting state change
				// then clears it.
				ProgressDialog dialog = new ProgressDialog(this)
				{
					@Override
					public void onBackPressed()
					{
						model.cancelLookup();
					}
				};
				dialog.setTitle(R.string.message_searching);
				dialog.setMessage(getResources().getString(R.string.message_contactLookupRunning));
				dialog.setCancelable(false);
				dialog.show();
				
				setDialog(dialog);
				break;
			case 8:
				try {
					((EventLogger)ServiceLocator.get(EventLogger.class)).log("AddContactViewActivity", "SUCCESS_ADDED", null, null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
				// Success runs the back command directly, without the null and enabled checks used
				// elsewhere.
				backCommand.execute();
				break;
			case 6:
			// States 6 and 7 need no change on screen; any value not listed throws
			// IllegalArgumentException.
			case 7:
				break;
			default:
				throw new IllegalArgumentException("AddContactViewActivity.handleStateChange - illegal state " + state);
		}
		
	}
	
	private void sendSMSIntent() {
		// Builds the SMS intent for the full number with the account's invite text and starts it
		// for a result under the invite request code.
		Intent intent = SmsIntents.create(this, model.getFullNumber(), true, model.getAccount().getInviteText(), null);
		startActivityForResult(intent, SEND_INTENT_INVITE_SMS);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{			
		// After the SMS app returns, whatever its result code, the back command and then the done
		// command run, each only if it is set and enabled.
		if (requestCode == SEND_INTENT_INVITE_SMS)
		{
			Command backCommand = this.backCommand;
			if (backCommand != null && backCommand.isEnabled()) 
				backCommand.execute();
			
			Command doneCommand = this.doneCommand;
			if (doneCommand != null && doneCommand.isEnabled())
				doneCommand.execute();
		}
		else
			super.onActivityResult(requestCode, resultCode, data);		
	}

	
	@Override
	public Object saveState()
	{		
		// Returns the number field's Editable, a CharSequence, which is the only kind resumeState
		// accepts.
		return phoneNumberField.getText();
	}


	@Override
	public void resumeState(Object state)
	{
		if ((state instanceof CharSequence) && (phoneNumberField != null)){
			phoneNumberField.setText((CharSequence)state);
		}	
	}
	
	@Override
	public void onBackPressed() 
	{
		Command backCommand = this.backCommand;
		// When a back command is set it consumes the back key, even while disabled; the system
		// back only applies when no command is set.
		if (backCommand != null) {
			if (backCommand.isEnabled()) 
				backCommand.execute();			
		}
		else
			super.onBackPressed();
	}
	
	
	public void onSearch(View view) {
		// The search button runs the add command, but only if it is set and enabled.
		Command addCommand = this.addCommand;
		if (addCommand != null && addCommand.isEnabled()) {		
			addCommand.execute();
		}		
	}
		
	public void onAdd(View view)
	{
		// requestEach emits one result per permission; granted goes on to addContact, and a denial
		// with no rationale to show opens the rationale screen, while a plain denial does nothing.
		rxPermissions
			.requestEach(Manifest.permission.WRITE_CONTACTS)
			.subscribe((new Consumer<Permission>() {
				@Override
				public void accept(Permission permission) throws Exception {
					if (permission.granted) {
						addContact();
					} else if (!permission.shouldShowRequestPermissionRationale) {
						PermissionRationale.show(AddContactViewActivity.this);
					}				
				}
			}));
	}

		
	private void addContact()
	{	
		String alias = aliasField.getText().toString();
		
		String givenName = null;
		String familyName = null;
		
		// The alias is split at its last space, so "Ana Maria Lopez" gives given name "Ana Maria"
		// and family name "Lopez"; with no space, or a space only at index 0, the whole alias is
		// the given name and the family name is empty.
		if(alias.lastIndexOf(' ') > 0) {
			givenName = alias.substring(0, alias.lastIndexOf(' '));
			familyName = alias.substring(alias.lastIndexOf(' ') + 1);
		} else {
			givenName = alias;
			familyName = "";
		}
		
		// create a new contact in the default account of phonebook
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Index 0 of the batch; the two data rows back-reference it to get the id of the raw
		// contact inserted in the same batch.
		int rawContactInsertIndex = ops.size();		
		// Null account type and name create a device-local raw contact.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)		
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());
		
		// ...and then set the phone details but in reference of this raw_contact 
		// --- PHONE DETAILS ---
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "+" + model.getFullNumber())
				.build());
		
		// --- CONTACT DETAILS ---
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, givenName)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName)
				.build());
				
		try
		{
			// Any exception from the batch, the roster add or the done command below falls to the
			// catch, which shows the failure dialog.
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);		
			try {
				((EventLogger)ServiceLocator.get(EventLogger.class)).log("AddContactViewActivity", "Add contact successfully completed", null, null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			// The roster JID is the full number, "@", and the account's domain; the contact is
			// added with the typed alias and an empty group list.
			final Jid jid = new Jid(model.getFullNumber() + "@" + model.getAccount().getDomain());
			AccountManager.getPresenceManager(model.getAccount())
						  .addContact(jid, 
							 alias, 
							 new ArrayList<String>(0));			
			
			Command doneCommand = this.doneCommand;
			doneCommand.execute();
		}
		catch (Exception e) 
		{
			setDialog((new AlertDialog.Builder(this))
			.setTitle(R.string.message_asyncOperatioFailed)
				.setMessage(R.string.message_addManggaContact_failed_add_phonebook)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							setDialog(null);
						}
					}).show());
		}
	}

	public void setSendSMSCommand(Command sendSMSCommand)
	{
	}
	
	public void setAddPhonebookCommand(AddPhonebookCommand addPhonebookCommand)
	{
	}
	
	public void setBackCommand(Command backCommand)
	{
		// Run by back, cancel and SMS flows and by the success state, which does not check it for
		// null.
		this.backCommand = backCommand;
	}
	
	public void setAddCommand(Command addCommand)
	{
		// Run by the search button to start the lookup.
		this.addCommand = addCommand;
	}
	
	public void setCancelCommand(Command cancelCommand)
	{
	}
	
	public void setDoneCommand(Command doneCommand)
	{
		// Run after the phonebook and roster writes, and after the SMS invite returns.
		this.doneCommand = doneCommand;
	}
	
	public void setModel(AddContactModel model)
	{
		// Must be set before the first updateViewFromModel, which reads it without a null check.
		this.model = model;
	}
}
