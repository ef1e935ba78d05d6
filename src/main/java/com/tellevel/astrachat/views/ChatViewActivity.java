/*
 * Acts as the view for a controller. The controller is found by the intent's id and binds commands
 * through the setters and a model through setModel. Every button, menu item and dialog choice runs
 * one of those commands, usually after asking canExecute. Model changes arrive through refresh,
 * encrypt and decrypt; each redraws the title, compose text, timeline rows, attachment buttons and
 * menu from the model. A voice recording or a picked file is first written into the account's file
 * store, and only then does a send or select command receive it.
 */
package com.tellevel.astrachat.views;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tellevel.astrachat.views.groupChat.GroupChatEventItem;
import com.tellevel.stealth.R;

import app.notify.PermissionRationale;

import feed.EventViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AccountManager;
import unnamed.ArgumentCommand;
import unnamed.BaseController;
import unnamed.ChatMessage;
import unnamed.Command;
import unnamed.CommandArgument;
import unnamed.Contact;
import unnamed.FileEntry;
import unnamed.FileSelection;
import unnamed.FileTransfer;
import unnamed.GroupChatEvent;
import unnamed.OneToOneChatView;
import unnamed.OneToOneChatViewModel;
import unnamed.ParameterizedCommand;
import unnamed.PersonalContact;
import unnamed.TimelineCallbacks;
import unnamed.TimelineItem;
import unnamed.ViewListener;
import unnamed.ViewModel;

/**
 * The chat screen: the timeline of messages and files, the compose row and its buttons, the
 * options dialog and the menu. Every control runs a command that the controller bound.
 */
public class ChatViewActivity extends ViewActivityBase implements OneToOneChatView, View.OnClickListener, TimelineCallbacks {
    /** The intent extra naming the controller that runs this screen. */
    public static final String CONTROLLER = "controller";
    /**
     * Request code for the file picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int PICK_FILE = 1;

    /**
     * Set by setModel and null until then, which is why updateViewFromModel and updateMenu check
     * it first.
     */
    public OneToOneChatViewModel model;
    protected ImageView btnBurnTimer;
    protected ImageView btnMoreOption;
    protected ImageView btnEmoticon;
    protected ImageView sendButton;
    protected ImageView voiceMessageButton;
    protected EditText messageComposeField;
    /**
     * Null until the first onStart finds it; its presence makes every later start a resume.
     */
    private BaseController controller;
    /**
     * May stay null; text changes are forwarded only once a listener has been set.
     */
    private ViewListener listener;
    /**
     * Rows of the message list, rebuilt from the model's messages on each update; the adapter
     * reads positions straight from this list.
     */
    private final List<TimelineItem<?>> timeline = new ArrayList<TimelineItem<?>>();
    private final TimelineAdapter adapter = new TimelineAdapter();
    /**
     * Non-null only while a voice message is being recorded, which makes the voice button
     * alternate between starting and sending.
     */
    private MediaRecorder recorder;
    /**
     * The file being recorded into, kept so the second press can send it.
     */
    private File recording;
    /**
     * Wall-clock start of the recording in milliseconds, used to work out the duration.
     */
    private long recordingStart;
    /**
     * Limits the blocked-contact alert to one showing per activity, since updates come often.
     */
    private boolean alertShown;
    /**
     * This field and those below are filled only by the setters the controller calls; each stays
     * null until its setter runs.
     */
    private ArgumentCommand messageTextCommand;
    private ArgumentCommand sendFileJingleCommand;
    private ArgumentCommand sendFileCommand;
    private ArgumentCommand uploadFileCommand;
    private ArgumentCommand retryTransferCommand;
    private ArgumentCommand acceptTransferCommand;
    private ArgumentCommand declineTransferCommand;
    private ArgumentCommand cancelFileCommand;
    private ArgumentCommand resumeTransferCommand;
    private ArgumentCommand openContactCommand;
    private Command reloadCommand;
    private ArgumentCommand sendMessageCommand;
    private Command initiateChatCommand;
    private ArgumentCommand sendFileDetailedCommand;
    private Command menuCommand;
    private ArgumentCommand openDetailsCommand;
    private ArgumentCommand editMessageCommand;
    private ArgumentCommand addContactCommand;
    private ArgumentCommand sendTextCommand;
    private ArgumentCommand pasteCommand;
    private ArgumentCommand copyCommand;
    private Command exitEditCommand;
    private ArgumentCommand selectFileCommand;
    private Command enterEditCommand;
    private Command openChatCommand;
    private Command showInfoCommand;
    private Command exportCommand;
    private Command shareCommand;
    @Override
    public int getContentViewId() {
        return R.layout.chat;
    }

    /**
     * Menu resource whose items updateMenu shows or hides and onOptionsItemSelected dispatches.
     */
    @Override
    protected int getMenuRes() {
        return R.menu.chat_menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnBurnTimer = findViewById(R.id.btn_burn_timer);
        btnMoreOption = findViewById(R.id.btn_more_option);
        btnEmoticon = findViewById(R.id.btn_emoticon);
        sendButton = findViewById(R.id.send_button);
        voiceMessageButton = findViewById(R.id.voice_message_button);
        messageComposeField = findViewById(R.id.message_compose_field);
        // All six compose-row buttons share onClick, which tells them apart by view id.
        for (View button : new View[] { btnBurnTimer, btnMoreOption, btnEmoticon, sendButton, voiceMessageButton,
                findViewById(R.id.attach_button) }) {
            button.setOnClickListener(this);
        }
        ((RecyclerView) findViewById(R.id.messages)).setAdapter(adapter);
        // On each edit the text first goes to the message-text command if it accepts it, then to
        // any listener. The send button is then enabled only while the send command would accept
        // that text.
        afterTextChanged(messageComposeField, text -> {
            if (messageTextCommand.canExecute(argument(text))) {
                messageTextCommand.execute(argument(text));
            }
            if (listener != null) {
                listener.onTextChanged(text);
            }
            sendButton.setEnabled(sendMessageCommand.canExecute(argument(text)));
        });
    }

    /** The first start starts the controller and opens the chat; later starts resume it. */
    @Override
    protected void onStart() {
        super.onStart();
        // Null only on the first start, so the controller is looked up and started once for each
        // activity instance.
        if (controller == null) {
            // Looks up the controller by the id in the intent extra, using 0 when the extra is
            // absent.
            controller = BaseController.find(getIntent().getIntExtra(CONTROLLER, 0));
            controller.start(this);
            // Runs after start because this field is filled only through its setter, which must
            // have been called by this point.
            initiateChatCommand.execute();
        } else {
            // Later starts resume the controller that onStop paused.
            controller.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with resume in onStart, so the controller is paused while the screen is hidden.
        controller.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is stopped only when the activity is destroyed, not on each stop.
        controller.stop();
    }

    /**
     * Wraps any value, null included, as a command argument; each call builds a new argument that
     * returns the captured value.
     */
    private static CommandArgument argument(final Object value) {
        return () -> value;
    }

    @Override
    public void setModel(ViewModel model) {
        // The cast requires a chat view model; any other model type throws ClassCastException.
        this.model = (OneToOneChatViewModel) model;
        model.attachView(this);
    }

    @Override
    public void refresh() {
        updateViewFromModel();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void updateViewFromModel() {
        // With no model or no contact yet, the screen keeps what it shows.
        if (model == null || model.getContact() == null) {
            return;
        }
        getActionBar().setTitle(model.getAlias());
        // Writes the field only when it differs, because setText fires the text watcher again and
        // resets the cursor while the user types.
        if (!messageComposeField.getText().toString().equals(model.getMessageText())) {
            messageComposeField.setText(model.getMessageText());
        }
        // The burn button gets the same icon on each update, whatever burn time was chosen.
        btnBurnTimer.setImageResource(R.drawable.ic_burn_time_0);
        // Rebuilt from scratch each time, so the rows follow the model's current message list.
        timeline.clear();
        for (ChatMessage message : model.getMessages()) {
            // Group chat events get their own row type with the sender set; any other message
            // becomes a MessageItem.
            if (message instanceof GroupChatEvent) {
                TimelineItem<GroupChatEvent> event = new GroupChatEventItem(this, (GroupChatEvent) message, this);
                event.setSender(((GroupChatEvent) message).getSender());
                timeline.add(event);
            } else {
                timeline.add(new MessageItem(this, message, this));
            }
        }
        // A full data-set change, since rows may have been added, removed or reordered.
        adapter.notifyDataSetChanged();
        ((RecyclerView) findViewById(R.id.messages)).scrollToPosition(timeline.size() - 1);
        LinearLayout attachments = findViewById(R.id.attachments);
        // Attachment buttons are rebuilt on each update, one for each file the model holds as an
        // attachment.
        attachments.removeAllViews();
        for (final FileEntry entry : model.getAttachments()) {
            TextView send = new TextView(this);
            send.setText(getString(R.string.label_send_file, entry.file.getName()));
            send.setOnClickListener(v -> {
                // Prefers the jingle send command when it accepts the entry; otherwise runs the
                // plain send command.
                ParameterizedCommand command = sendFileJingleCommand.canExecute(argument(entry))
                        ? sendFileJingleCommand : sendFileCommand;
                command.execute(argument(entry));
            });
            attachments.addView(send);
        }
        // Because alertShown is never reset, the alert appears at most once while this activity
        // lives, even if the model raises it again.
        if (model.isAlert() && !alertShown) {
            alertShown = true;
            // Confirming the alert closes the chat.
            setDialog(new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.message_contact_blocked, model.getContact().getDisplayName()))
                    .setPositiveButton(R.string.button_ok, (dialog, which) -> finish())
                    .create());
        }
        // Rebuilds the menu so that updateMenu reflects the new model state.
        invalidateOptionsMenu();
    }

    /** The locked screen shows the contact's name as ciphertext. */
    @Override
    public void encrypt() {
        updateViewFromModel();
    }

    @Override
    public void decrypt() {
        // Clears the current dialog by passing null before redrawing from the model.
        setDialog(null);
        updateViewFromModel();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Read on every click, though only the send button uses it.
        String text = messageComposeField.getText().toString();
        // If the send command rejects the text, no other branch matches this id, so the click does
        // nothing.
        if (id == R.id.send_button && sendMessageCommand.canExecute(argument(text))) {
            sendMessageCommand.execute(argument(text));
        } else if (id == R.id.btn_emoticon) {
            // Appends at the end of the field, not at the cursor.
            messageComposeField.append(getString(R.string.emoticon));
        } else if (id == R.id.btn_more_option) {
            menuCommand.execute();
        } else if (id == R.id.btn_burn_timer) {
            // Each burn time becomes one dialog item, and 0 is labelled as off: times {0, 30} show
            // the off label and then the formatted 30. The chosen index picks from the same array.
            final long[] times = model.getConfiguration().burnTimes;
            String[] labels = new String[times.length];
            for (int i = 0; i < times.length; i++) {
                labels[i] = times[i] == 0 ? getString(R.string.label_burn_off) : getString(R.string.label_burn_time, times[i]);
            }
            setDialog(new AlertDialog.Builder(this).setTitle(R.string.title_burn_timer)
                    .setItems(labels, (dialog, which) -> model.setBurnTime(times[which])).create());
        } else if (id == R.id.attach_button) {
            // Any MIME type may be picked; the result comes back in onActivityResult under
            // PICK_FILE.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_FILE);
        } else if (id == R.id.voice_message_button) {
            // Asks for the microphone on each press; if it is granted, the press starts or ends a
            // recording.
            new RxPermissions(this).requestEach(Manifest.permission.RECORD_AUDIO).subscribe(permission -> {
                if (permission.granted) {
                    recordVoice();
                } else if (!permission.shouldShowRequestPermissionRationale) {
                    PermissionRationale.show(this, R.string.message_permission_record_audio);
                }
            });
        }
    }

    /** The first press records, the second sends the recording with its duration. */
    private void recordVoice() {
        try {
            if (recorder == null) {
                // Named after the current time in milliseconds, so each recording gets its own
                // file in the account's store.
                recording = AccountManager.getFileStore(model.getAccount()).getFile("voice-" + System.currentTimeMillis() + ".m4a");
                recorder = new MediaRecorder();
                // MediaRecorder needs the source, then format, encoder and output, set in this
                // order before prepare and start.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setOutputFile(recording.getPath());
                recorder.prepare();
                recorder.start();
                // Taken after start, so the duration counts only recording time.
                recordingStart = System.currentTimeMillis();
            } else {
                recorder.stop();
                recorder.release();
                // Cleared so that the next press begins a new recording.
                recorder = null;
                HashMap<String, Object> voice = new HashMap<String, Object>();
                voice.put("file", recording);
                // Whole seconds, rounded down by integer division: 4,900 ms gives 4.
                voice.put("duration", (System.currentTimeMillis() - recordingStart) / 1000);
                voice.put("message", getString(R.string.label_voice_message));
                // The detailed send command receives the map with its file, duration and message
                // keys.
                sendFileDetailedCommand.execute(argument(voice));
            }
        } catch (Exception e) {
            // Any failure, such as prepare throwing, clears the recorder so the next press starts
            // over; the user is not told.
            recorder = null;
        }
    }

    /** A picked file is copied to the account's files, then waits in the attachments. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results with no data.
        if (requestCode != PICK_FILE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The copy takes its name from the last path segment of the returned content URI.
        File file = AccountManager.getFileStore(model.getAccount()).getFile(data.getData().getLastPathSegment());
        try (InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read signals the end of the stream.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // On any copy error the pick is dropped and no file is selected.
            return;
        }
        // Builds a new FileSelection for the same file for both the check and the run.
        if (selectFileCommand.canExecute(argument(new FileSelection(file)))) {
            selectFileCommand.execute(argument(new FileSelection(file)));
        }
    }

    @Override
    protected void updateMenu(Menu menu) {
        // The menu keeps its inflated state until a model exists.
        if (model == null) {
            return;
        }
        Contact contact = model.getContact();
        // Each item shows only while its command is enabled, or while it accepts the item's
        // argument.
        menu.findItem(R.string.menu_reload).setVisible(reloadCommand.isEnabled());
        menu.findItem(R.string.menu_info).setVisible(showInfoCommand.isEnabled());
        menu.findItem(R.string.menu_details).setVisible(openDetailsCommand.canExecute(argument(contact)));
        menu.findItem(R.string.menu_export).setVisible(exportCommand.isEnabled());
        menu.findItem(R.string.menu_open_chat).setVisible(openChatCommand.isEnabled());
        // Paste takes no value, so it is checked with a null argument.
        menu.findItem(R.string.menu_paste).setVisible(pasteCommand.canExecute(argument(null)));
        menu.findItem(R.string.menu_edit).setVisible(enterEditCommand.isEnabled());
        menu.findItem(R.string.menu_done).setVisible(exitEditCommand.isEnabled());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Maps the items whose commands take no argument; items that need an argument or a dialog
        // are handled below.
        Command command = id == R.string.menu_reload ? reloadCommand : id == R.string.menu_info ? showInfoCommand
                : id == R.string.menu_export ? exportCommand : id == R.string.menu_open_chat ? openChatCommand
                : id == R.string.menu_edit ? enterEditCommand : id == R.string.menu_done ? exitEditCommand : null;
        if (command != null) {
            command.execute();
        } else if (id == R.string.menu_details) {
            openDetailsCommand.execute(argument(model.getContact()));
        } else if (id == R.string.menu_paste) {
            pasteCommand.execute(argument(null));
        } else if (id == R.string.menu_add_contact) {
            chooseContact();
        } else {
            // Unknown items go to the base class, whose result is returned.
            return super.onOptionsItemSelected(item);
        }
        // Handled items return true to consume the selection.
        return true;
    }

    /** Another contact of the account: the chat turns to them. */
    private void chooseContact() {
        // The dialog lists names in the same order as this list, so the chosen index picks the
        // matching contact.
        final List<PersonalContact> contacts = AccountManager.getPresenceManager(model.getAccount()).getContacts();
        String[] names = new String[contacts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = contacts.get(i).getDisplayName();
        }
        setDialog(new AlertDialog.Builder(this).setTitle(R.string.menu_add_contact)
                .setItems(names, (dialog, which) -> addContactCommand.execute(argument(contacts.get(which)))).create());
    }

    /** The options dialog: the contact's name and number, and the public key once secured. */
    public void showOptionDialog() {
        // A dialog with no title, filled from the option layout and then placed at the top of the
        // window below the more-options button.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chat_option_dialog);
        addPhoneNumberTextInOptionDialog(dialog, model.getContact());
        // The key row is added only in the encrypted or finished states; the state must be
        // non-null, since equals is called on it.
        String state = model.getOtrState();
        if (state.equals("encrypted") || state.equals("finished")) {
            addPublicKeyInOptionDialog(dialog);
        }
        // Tapping the name opens the current contact.
        dialog.findViewById(R.id.nickname).setOnClickListener(v -> openContactCommand.execute(argument(model.getContact())));
        // Sends the current compose text through the text command.
        dialog.findViewById(R.id.send_sms).setOnClickListener(
                v -> sendTextCommand.execute(argument(messageComposeField.getText().toString())));
        dialog.getWindow().setGravity(Gravity.TOP);
        // Vertical offset in pixels: the button's bottom edge plus whatever a subclass adds.
        dialog.getWindow().getAttributes().y = btnMoreOption.getBottom() + getAdditionalYLocationOfOptionButton();
        setDialog(dialog);
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    protected void changeOTRState(String state) {
    }

    /**
     * Puts the model's alias in the dialog's nickname field; subclasses may override it.
     */
    protected void addPhoneNumberTextInOptionDialog(Dialog dialog, Contact contact) {
        ((TextView) dialog.findViewById(R.id.nickname)).setText(model.getAlias());
    }

    /**
     * Hook for subclasses to show a key; adds nothing here.
     */
    protected void addPublicKeyInOptionDialog(Dialog dialog) {
    }

    /**
     * Extra vertical offset for the option dialog, none by default.
     */
    protected int getAdditionalYLocationOfOptionButton() {
        return 0;
    }

    /** A long press on a message offers copy, edit and share. */
    @Override
    public void onItemLongClick(Object item) {
        // Group events offer no actions.
        if (item instanceof GroupChatEvent) {
            return;
        }
        final ChatMessage message = (ChatMessage) item;
        // Marks the message as selected in the model before the dialog opens.
        model.select(message);
        setDialog(new AlertDialog.Builder(this).setItems(R.array.message_options, (dialog, which) -> {
            // Items follow their position in message_options: 0 copies, 1 edits by message id, any
            // other shares.
            if (which == 0) {
                copyCommand.execute(argument(message));
            } else if (which == 1) {
                editMessageCommand.execute(argument(message.getId()));
            } else {
                shareCommand.execute();
            }
        }).create());
    }

    @Override
    public void bindTransfer(View row, FileTransfer transfer) {
        // Actions depend on state and direction. Accept and cancel appear only in state 0, decline
        // only for incoming transfers in state 0, and resume only for outgoing transfers in state
        // 4. Retry is always offered and upload is offered for outgoing transfers. Each still
        // hides if its command rejects the transfer.
        int state = transfer.getState();
        CommandArgument file = argument(transfer);
        bindAction(row, R.id.action_accept, acceptTransferCommand, file, state == 0);
        bindAction(row, R.id.action_decline, declineTransferCommand, file, !transfer.isOutgoing() && state == 0);
        bindAction(row, R.id.action_cancel, cancelFileCommand, file, state == 0);
        bindAction(row, R.id.action_resume, resumeTransferCommand, file, transfer.isOutgoing() && state == 4);
        bindAction(row, R.id.action_retry, retryTransferCommand, file, true);
        bindAction(row, R.id.action_upload, uploadFileCommand, file, transfer.isOutgoing());
    }

    /**
     * Shows the view only when it is offered and the command accepts the argument; the click
     * listener is set even on hidden views.
     */
    private static void bindAction(View row, int id, final ParameterizedCommand command, final CommandArgument file,
            boolean offered) {
        View action = row.findViewById(id);
        action.setVisibility(offered && command.canExecute(file) ? View.VISIBLE : View.GONE);
        action.setOnClickListener(v -> command.execute(file));
    }

    @Override
    public void setMessageTextCommand(ArgumentCommand command) {
        // This setter and those below only store what the controller binds, so the controller must
        // call them before the fields are used.
        messageTextCommand = command;
    }

    @Override
    public void setSendFileJingleCommand(ArgumentCommand command) {
        sendFileJingleCommand = command;
    }

    @Override
    public void setSendFileCommand(ArgumentCommand command) {
        sendFileCommand = command;
    }

    @Override
    public void setUploadFileCommand(ArgumentCommand command) {
        uploadFileCommand = command;
    }

    @Override
    public void setRetryTransferCommand(ArgumentCommand command) {
        retryTransferCommand = command;
    }

    @Override
    public void setAcceptTransferCommand(ArgumentCommand command) {
        acceptTransferCommand = command;
    }

    @Override
    public void setDeclineTransferCommand(ArgumentCommand command) {
        declineTransferCommand = command;
    }

    @Override
    public void setCancelFileCommand(ArgumentCommand command) {
        cancelFileCommand = command;
    }

    @Override
    public void setResumeTransferCommand(ArgumentCommand command) {
        resumeTransferCommand = command;
    }

    @Override
    public void setOpenContactCommand(ArgumentCommand command) {
        openContactCommand = command;
    }

    @Override
    public void setReloadCommand(Command command) {
        reloadCommand = command;
        // Reload's updates rebuild the menu, since its item follows isEnabled.
        command.setOnUpdate(this::invalidateOptionsMenu);
    }

    @Override
    public void setSendMessageCommand(ArgumentCommand command) {
        sendMessageCommand = command;
    }

    @Override
    public void setInitiateChatCommand(Command command) {
        initiateChatCommand = command;
    }

    @Override
    public void setSendFileDetailedCommand(ArgumentCommand command) {
        sendFileDetailedCommand = command;
    }

    @Override
    public void setMenuCommand(Command command) {
        menuCommand = command;
    }

    @Override
    public void setOpenDetailsCommand(ArgumentCommand command) {
        openDetailsCommand = command;
    }

    @Override
    public void setEditMessageCommand(ArgumentCommand command) {
        editMessageCommand = command;
    }

    @Override
    public void setAddContactCommand(ArgumentCommand command) {
        addContactCommand = command;
    }

    @Override
    public void setSendTextCommand(ArgumentCommand command) {
        sendTextCommand = command;
    }

    @Override
    public void setPasteCommand(ArgumentCommand command) {
        pasteCommand = command;
    }

    @Override
    public void setCopyCommand(ArgumentCommand command) {
        copyCommand = command;
    }

    @Override
    public void setExitEditCommand(Command command) {
        exitEditCommand = command;
        // The done item's visibility follows this command, so each of its updates rebuilds the
        // menu.
        command.setOnUpdate(this::invalidateOptionsMenu);
    }

    @Override
    public void setSelectFileCommand(ArgumentCommand command) {
        selectFileCommand = command;
    }

    @Override
    public void setEnterEditCommand(Command command) {
        enterEditCommand = command;
        // Like exit edit, updates here rebuild the menu so the edit and done items switch over.
        command.setOnUpdate(this::invalidateOptionsMenu);
    }

    @Override
    public void setOpenChatCommand(Command command) {
        openChatCommand = command;
    }

    @Override
    public void setShowInfoCommand(Command command) {
        showInfoCommand = command;
    }

    @Override
    public void setExportCommand(Command command) {
        exportCommand = command;
    }

    @Override
    public void setShareCommand(Command command) {
        shareCommand = command;
    }
    /** A message, with its file's state and actions. */
    static class MessageItem extends TimelineItem<ChatMessage> {
        MessageItem(Activity activity, ChatMessage message, TimelineCallbacks callbacks) {
            super(activity, message, callbacks);
        }

        @Override
        public int getViewType() {
            // Row type 1; onCreateViewHolder gives every type except 12 a plain holder.
            return 1;
        }

        @Override
        public void bindView(TimelineItem.ItemHolder holder) {
            // For a file message the text becomes the file label with a state name, looked up by
            // state index in transfer_states, and the row's transfer actions are bound.
            FileTransfer transfer = item.getTransfer();
            String text = item.getContent().getText();
            if (transfer != null) {
                text = context.getString(R.string.label_file, text,
                        context.getResources().getStringArray(R.array.transfer_states)[transfer.getState()]);
                callbacks.bindTransfer(holder.itemView, transfer);
            }
            // Hidden for plain messages, because a recycled row may still show the actions from a
            // file message.
            holder.itemView.findViewById(R.id.transfer_actions).setVisibility(transfer == null ? View.GONE : View.VISIBLE);
            holder.messageText.setText(text);
            // Outgoing messages align to the end, incoming ones to the start.
            holder.messageText.setGravity(item.isOutgoing() ? Gravity.END : Gravity.START);
            bindCommon(holder);
        }
    }

    /** Makes a row for each entry of the timeline. */
    class TimelineAdapter extends RecyclerView.Adapter<TimelineItem.ItemHolder> {
        @Override
        public TimelineItem.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type inflates the same row layout.
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message, parent, false);
            // Type 12 gets an EventViewHolder; any other type gets a plain holder.
            return viewType == 12 ? new EventViewHolder(row) : new TimelineItem.ItemHolder(row);
        }

        @Override
        public void onBindViewHolder(TimelineItem.ItemHolder holder, int position) {
            // Binding is left to the item at that position in the timeline.
            timeline.get(position).bindView(holder);
        }

        @Override
        public int getItemCount() {
            return timeline.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each item reports its own type, which then reaches onCreateViewHolder.
            return timeline.get(position).getViewType();
        }
    }
}
