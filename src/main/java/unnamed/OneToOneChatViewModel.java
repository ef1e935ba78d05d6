/*
 * Holds the state of one chat screen and turns user actions into ChatLog calls for the current
 * contact, keyed by the local part of the contact's JID. setConversation must come before most
 * methods, since they read chatLog, account and contact. While listening, each change in the log
 * refreshes a group contact, starts the key exchange when possible and calls changed(). The
 * ActionRequest targets are set from outside and filled with the account and a contact before
 * being returned for navigation. Picked files wait in attachments until sent, and sent ones are
 * tracked by entry id.
 */
package unnamed;

import com.tellevel.astrachat.views.EncryptionUtils;
import com.tellevel.mangga.AndroidApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A one-to-one chat: the conversation with one contact, its secured state, the message being
 * written or edited, the burn time, and the files on their way.
 */
public class OneToOneChatViewModel extends ViewModel {
    private ChatLog chatLog;
    private Account account;
    private Contact contact;
    private FileSource fileSource;
    private AppConfig.Configuration configuration;
    private ActionRequest fileTarget;
    private ActionRequest loadTarget;
    private ActionRequest contactsTarget;
    private ActionRequest stateTarget;
    private ActionRequest sendTarget;
    private ActionRequest historyTarget;
    private ActionRequest attachTarget;
    private ActionRequest cancelTarget;
    private ActionRequest dialogTarget;
    private ActionRequest pendingTarget;
    private String messageText = "";
    private boolean editMode;
    /**
     * Id of the outgoing message being corrected; 0 means none, and sendMessage edits only when it
     * is positive.
     */
    private long editingId;
    /**
     * Seconds after which new messages burn; 0 keeps them, and it goes with every plain send.
     */
    private long burnTime;
    private boolean alert;
    private ChatMessage selected;
    private final List<FileEntry> attachments = new ArrayList<FileEntry>();
    /**
     * Maps FileEntry ids to the transfers sendFile returned, so hasActiveTransfer still finds a
     * file after it has left attachments.
     */
    private final Map<Long, FileTransfer> sentEntries = new HashMap<Long, FileTransfer>();
    /**
     * One Runnable kept in a field, so removeListener gets the same object that addListener got.
     */
    private final Runnable listener = this::onChatChanged;
    /**
     * Prevents the listener from being added twice; detach clears it.
     */
    private boolean listening;

    public void setConversation(ChatLog chatLog, Account account, Contact contact) {
        // Stops hearing the previous log before switching, so its changes no longer reach this
        // model.
        detach();
        this.chatLog = chatLog;
        this.account = account;
        this.contact = contact;
        // Listens only after the fields are set, because onChatChanged reads them.
        listen();
        changed();
    }

    /** Hears the conversation again, and reads what changed while it did not. */
    @Override
    public void attachView(ModelView view) {
        super.attachView(view);
        // Only after detach: listen again, then read once what changed meanwhile.
        if (chatLog != null && !listening) {
            listen();
            onChatChanged();
        }
    }

    private void listen() {
        if (chatLog != null && !listening) {
            chatLog.addListener(listener);
            listening = true;
        }
    }

    /** Stops hearing the conversation until a view attaches again. */
    public void detach() {
        if (chatLog != null) {
            chatLog.removeListener(listener);
        }
        // Cleared even without a chat log, so a later attach can listen again.
        listening = false;
    }

    /** The key exchange starts when both sides are connected and the contact is online. */
    private void onChatChanged() {
        // A group is read again from the log on each change and replaces the held contact; a null
        // result keeps the old one.
        GroupChat group = contact instanceof GroupChat ? chatLog.getGroup(number()) : null;
        if (group != null) {
            contact = group;
        }
        // Needs the own connection and an online personal contact; a group is never online here,
        // so a group chat never starts a key exchange.
        if (isConnected() && isContactOnline()) {
            chatLog.startKeyExchange(number());
        }
        changed();
    }

    private String number() {
        // The JID's local part is the key for every ChatLog call; for a GroupChat it is the room.
        return contact.getJid().getLocalPart();
    }

    public void setFileSource(FileSource fileSource) {
        this.fileSource = fileSource;
    }

    public void setConfiguration(AppConfig.Configuration configuration) {
        this.configuration = configuration;
    }

    public AppConfig.Configuration getConfiguration() {
        return configuration;
    }

    public void setFileTarget(ActionRequest fileTarget) {
        this.fileTarget = fileTarget;
    }

    public void setLoadTarget(ActionRequest loadTarget) {
        this.loadTarget = loadTarget;
    }

    public void setContactsTarget(ActionRequest contactsTarget) {
        this.contactsTarget = contactsTarget;
    }

    public void setStateTarget(ActionRequest stateTarget) {
        this.stateTarget = stateTarget;
    }

    public void setSendTarget(ActionRequest sendTarget) {
        this.sendTarget = sendTarget;
    }

    public void setHistoryTarget(ActionRequest historyTarget) {
        this.historyTarget = historyTarget;
    }

    public void setAttachTarget(ActionRequest attachTarget) {
        this.attachTarget = attachTarget;
    }

    public void setCancelTarget(ActionRequest cancelTarget) {
        this.cancelTarget = cancelTarget;
    }

    public void setDialogTarget(ActionRequest dialogTarget) {
        this.dialogTarget = dialogTarget;
    }

    public void setPendingTarget(ActionRequest pendingTarget) {
        this.pendingTarget = pendingTarget;
    }

    /** The target with the account and the contact it is for. */
    private ActionRequest target(ActionRequest target, Contact contact) {
        // Writes account and contact into the target's arguments and returns the same target
        // object, so later builds overwrite these entries.
        target.getArguments().put("account", account).put("contact", contact);
        return target;
    }

    public ActionRequest buildHistoryRequest() {
        return target(historyTarget, contact);
    }

    public ActionRequest buildMenuRequest() {
        return target(dialogTarget, contact);
    }

    public ActionRequest buildInfoRequest() {
        return target(stateTarget, contact);
    }

    public ActionRequest buildDetailsRequest(Contact contact) {
        // Takes its own contact argument, so details can open for someone other than the chat's
        // contact.
        return target(contactsTarget, contact);
    }

    public ActionRequest buildOpenChatRequest() {
        return target(loadTarget, contact);
    }

    public ActionRequest buildContactRequest(Contact contact) {
        return target(loadTarget, contact);
    }

    /** The conversation as text. */
    public ActionRequest buildExportRequest() {
        StringBuilder transcript = new StringBuilder();
        for (ChatMessage message : getMessages()) {
            // One line per message, "sender: text": the account's username for outgoing messages,
            // the contact's number otherwise, e.g. "4912345: hi".
            transcript.append(message.isOutgoing() ? account.getUsername() : number()).append(": ")
                    .append(message.getContent().getText()).append('\n');
        }
        target(fileTarget, contact).getArguments().put("text", transcript.toString());
        return fileTarget;
    }

    /** The message last selected. */
    public ActionRequest buildShareRequest() {
        // Needs select to have been called first; canShare reports whether it has.
        target(sendTarget, contact).getArguments().put("text", selected.getContent().getText());
        return sendTarget;
    }

    public List<ChatMessage> getMessages() {
        // Without a log, a new empty list; otherwise the history for this contact's number.
        return chatLog == null ? new ArrayList<ChatMessage>() : chatLog.getHistory().getMessages(number());
    }

    public Account getAccount() {
        return account;
    }

    public Contact getContact() {
        return contact;
    }

    /** The contact's name, as ciphertext while the app is locked. */
    public String getAlias() {
        // While the app is encrypted, the name goes through EncryptionUtils.encrypt with the
        // username joined to the contact's number as its third argument.
        return AndroidApplication.isEncrypted()
                ? EncryptionUtils.encrypt(contact.getDisplayName(), null, account.getUsername() + number())
                : contact.getDisplayName();
    }

    public String getOtrState() {
        return chatLog.getOtrState(number());
    }

    public String getPublicKey() {
        return chatLog.getPublicKey(number());
    }

    public boolean isConnected() {
        return AccountManager.getConnectionHandler(account).isConnected();
    }

    public boolean isOnline() {
        // Reports the account's own connection, not the contact's presence.
        return isConnected();
    }

    public boolean isContactOnline() {
        // Only personal contacts have presence here; any other contact counts as offline.
        return contact instanceof PersonalContact && AccountManager.getPresenceManager(account)
                .getPresence(((PersonalContact) contact).getPhoneNumber()).isOnline();
    }

    /** The contact's client takes files over Jingle. */
    public boolean isJingleSupported() {
        // isContactOnline runs first, so the cast is reached only for a PersonalContact; the URN
        // is the Jingle file-transfer namespace.
        return isContactOnline() && AccountManager.getPresenceManager(account)
                .getDiscoInfo(((PersonalContact) contact).getPhoneNumber()).getFeatures()
                .contains("urn:xmpp:jingle:apps:file-transfer:5");
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        // Unlike addContent, no changed() follows.
        this.messageText = messageText;
    }

    /** Pasted text goes to the end of the message; a picked file waits to be sent. */
    public void addContent(String text) {
        // Appends with no separator: "hi" plus " there" gives "hi there".
        messageText = messageText + text;
        changed();
    }

    public void addContent(File file) {
        // Each pick gets a new FileEntry id, so the same file picked twice gives two entries.
        attachments.add(new FileEntry(file));
        changed();
    }

    public List<FileEntry> getAttachments() {
        return attachments;
    }

    public boolean canSend() {
        return chatLog != null && isConnected();
    }

    /** Sends the message, or the correction of the message being edited. */
    public void sendMessage(String text) {
        try {
            // Group chats take neither corrections nor burn time; a correction applies only while
            // editingId is positive and is reset once the edit call returns.
            if (contact instanceof GroupChat) {
                chatLog.say(number(), text);
            } else if (editingId > 0) {
                chatLog.edit(number(), editingId, text);
                editingId = 0;
            } else {
                chatLog.send(number(), text, burnTime);
            }
            // The compose text clears only when the send succeeds; after an IOException the text
            // stays and the failure is only logged, and changed() runs either way.
            messageText = "";
        } catch (IOException e) {
            AppLog.log("OneToOneChatViewModel: sending failed, " + e.getMessage());
        }
        changed();
    }

    public boolean isEditable() {
        return chatLog != null;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode drops a pending correction; entering it keeps the one already chosen.
        editingId = editMode ? editingId : 0;
        changed();
    }

    public boolean canEditMessage() {
        return editMode;
    }

    /** The message's text goes to the compose field; sending then corrects the message. */
    public void editMessage(long id) {
        ChatMessage message = chatLog.getHistory().find(number(), id);
        // Only an outgoing message found in this contact's history can be edited; otherwise
        // nothing changes.
        if (message != null && message.isOutgoing()) {
            editingId = id;
            messageText = message.getContent().getText();
            changed();
        }
    }

    public void select(ChatMessage message) {
        selected = message;
    }

    public long getBurnTime() {
        return burnTime;
    }

    public void setBurnTime(long burnTime) {
        this.burnTime = burnTime;
        changed();
    }

    public boolean isBurnTimerEnabled() {
        return burnTime > 0;
    }

    public boolean canOpenMenu() {
        return contact != null;
    }

    public boolean canShowInfo() {
        return contact != null;
    }

    public boolean canShowDetails(Contact contact) {
        return contact instanceof PersonalContact;
    }

    public boolean canOpenChat() {
        return contact != null;
    }

    public boolean canExport() {
        return !getMessages().isEmpty();
    }

    public boolean canShare() {
        return selected != null;
    }

    /** The contact is blocked: the chat does not open. */
    public void onContactAlert() {
        // Nothing here clears the flag, so isAlert stays true for this model.
        alert = true;
        changed();
    }

    public boolean isAlert() {
        return alert;
    }

    public boolean canSendFile() {
        return contact instanceof PersonalContact;
    }

    /** Sends the file by HTTP upload. */
    public void sendFileEntry(FileEntry entry) {
        sendJingleFile(entry, false);
    }

    /** Offers the file over Jingle; without, it is uploaded. */
    public void sendJingleFile(FileEntry entry, boolean jingle) {
        // The entry leaves attachments and its transfer is kept under the entry's id; the file's
        // own name becomes the transfer name.
        attachments.remove(entry);
        sentEntries.put(entry.id, chatLog.sendFile(number(), entry.file, entry.file.getName(), jingle));
    }

    /** A voice or media file, with its duration in seconds and its text. */
    public void sendMediaFile(File file, long duration, String text) {
        // Not tracked in sentEntries; e.g. text "Voice" and 12 seconds give the name "Voice (12
        // s)".
        chatLog.sendFile(number(), file, text + " (" + duration + " s)", false);
    }

    public boolean hasActiveTransfer(long entryId) {
        FileTransfer transfer = sentEntries.get(entryId);
        // True only while the transfer is offered (0); an unknown id or a never-sent transfer
        // (negative id, state 1) gives false.
        return transfer != null && transfer.getState() == 0;
    }

    public void acceptTransfer(FileTransfer transfer) {
        try {
            chatLog.accept(transfer);
        } catch (IOException e) {
            AppLog.log("OneToOneChatViewModel: saving " + transfer.getName() + " failed, " + e.getMessage());
        }
    }

    public void declineTransfer(FileTransfer transfer) {
        // 3 declines, 4 cancels and 0 offers again, as FileTransfer numbers the states.
        chatLog.setTransferState(transfer, 3);
    }

    public void cancelTransfer(FileTransfer transfer) {
        chatLog.setTransferState(transfer, 4);
    }

    public void resumeTransfer(FileTransfer transfer) {
        chatLog.setTransferState(transfer, 0);
    }

    /** A file that never left is sent again, the way the first send picks; another is offered again. */
    public void retryTransfer(FileTransfer transfer) {
        if (transfer.getId() < 0) {
            // isJingleSupported is read now, so the route can differ from the first attempt, and
            // the new transfer is not put in sentEntries.
            chatLog.sendFile(number(), transfer.file, transfer.getName(), isJingleSupported());
        } else {
            chatLog.setTransferState(transfer, 0);
        }
    }

    /** Uploads the file by HTTP where the server offers it. */
    public void uploadFile(FileTransfer transfer) {
        try {
            // Without the server's upload service nothing happens and nothing is logged; only an
            // IOException is logged.
            if (AccountManager.getConnectionHandler(account).getServerInfo().hasHttpUploadService()) {
                chatLog.upload(transfer);
            }
        } catch (IOException e) {
            AppLog.log("OneToOneChatViewModel: upload failed, " + e.getMessage());
        }
    }
}
