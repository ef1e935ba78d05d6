/*
 * Builds the view model for a one-to-one conversation and wires the chat view's commands to it.
 * The constructor and setters only store request targets; createViewModel copies them into a new
 * OneToOneChatViewModel, so the setters must run before it. bindCommands then installs one command
 * per view action. Most of these check canExecute again inside execute and then either call the
 * view model or dispatch, through navigator, a request the view model builds. The enter-edit,
 * exit-edit, reload and send commands share the editing, canEnterEdit, reloadEnabled and hasText
 * flags and call update on one another when these change.
 */
package unnamed;

import java.io.File;
import java.util.HashMap;

public class OneToOneChatController extends BaseController implements ViewListener {
	/**
	 * Kept in fields because the enter-edit and exit-edit commands refresh each other after
	 * toggling edit mode.
	 */
	private Command exitEditCommand;
	private Command enterEditCommand;
	private Account account;
	private Contact contact;
    /**
     * True only between the enter-edit and exit-edit commands; exit-edit is enabled only while it
     * holds.
     */
    private boolean editing=false;
    /**
     * Cleared while editing, so enter-edit cannot run again until exit-edit restores it.
     */
    private boolean canEnterEdit=true;
    /**
     * Whether the last text seen by onTextChanged was non-empty; it feeds the send command's
     * canExecute.
     */
    private boolean hasText=false;
    private ActionRequest historyTarget;
    private ActionRequest stateTarget;
    private ActionRequest fileTarget;
    private ActionRequest contactsTarget;
    private ActionRequest dialogTarget;
    private ActionRequest sendTarget;
    private FileSource messageSource;
    private ActionRequest attachTarget;
    private ActionRequest pendingTarget;

	private ArgumentCommand sendMessageCommand;
	protected Command reloadCommand;
	protected ActionRequest loadTarget;
    private ActionRequest cancelTarget;
    /**
     * Cleared while editing, which disables the reload command.
     */
    private boolean reloadEnabled = true;
	
	/**
	 * Only stores the arguments. account and contact must be both set or both null, which
	 * createViewModel enforces.
	 */
	public OneToOneChatController(
			          ActionRequest load
                      ,Account account
                      , Contact contact
                      ,ActionRequest history
                      ,FileSource messageSource
                      ,ActionRequest dialog
                      ,ActionRequest state
                      ,ActionRequest file
                      ,ActionRequest contacts)
    {
        this.loadTarget = load; 
        this.account=account;
        this.contact= contact;
        this.historyTarget=history;
        this.stateTarget =state;
        this.fileTarget = file;
        this.contactsTarget = contacts;
        this.dialogTarget = dialog;
        this.messageSource= messageSource;
        
    }
    /**
     * The send, attach, cancel and pending targets reach the view model only when createViewModel
     * copies them, so set them before that runs.
     */
    public void setSendTarget(ActionRequest sendTarget) {
        this.sendTarget = sendTarget;
    }  
    public void setAttachTarget(ActionRequest attachTarget) {
        this.attachTarget = attachTarget;
    }
    public void setCancelTarget(ActionRequest cancelTarget) {
        this.cancelTarget = cancelTarget;
    }
	

	@Override
	protected ViewModel createViewModel() {
        OneToOneChatViewModel viewModel = new OneToOneChatViewModel();
        
        viewModel.setFileSource(messageSource);
       	// A conversation is bound only when both account and contact are given; getChatLog throws
       	// IllegalArgumentException for an account AccountManager does not hold.
       	if (account != null && contact != null) {
            viewModel.setConversation(AccountManager.getChatLog(account), account, contact);            
    	}
    	else if (account != null || contact != null) {
    		throw new IllegalArgumentException("OneToOneChatViewModel must be initialized with both, or neither account and model");
    	}
        // The configuration is read from the global AppConfig instance once, at creation.
        viewModel.setConfiguration(AppConfig.getInstance().getConfiguration());
        viewModel.setFileTarget(fileTarget);
        viewModel.setLoadTarget(loadTarget);
        viewModel.setContactsTarget(contactsTarget);
        viewModel.setStateTarget(stateTarget);
		viewModel.setSendTarget(sendTarget);
        viewModel.setHistoryTarget(historyTarget);
        viewModel.setAttachTarget(attachTarget);
        viewModel.setCancelTarget(cancelTarget);
        viewModel.setDialogTarget(dialogTarget);
        viewModel.setPendingTarget(pendingTarget);
		return viewModel;
	}
	
	@Override
	protected void bindCommands() {
		// The casts assume the view is a OneToOneChatView and the model came from createViewModel.
		// Each bind installs a new command on the view. The reload, send, enter-edit and exit-edit
		// commands are also kept in fields, because other commands and onTextChanged call update
		// on them.
		OneToOneChatView view = (OneToOneChatView)boundView;
        OneToOneChatViewModel viewModel = (OneToOneChatViewModel)boundModel;
        
        bindSendMessage(view, viewModel);
        bindReloadView(view,viewModel);
        bindInitiateChat(view,viewModel);
        bindSendFileDetailed(view,viewModel);
        bindEnterEditMode(view, viewModel);
        bindSelectFile(view,viewModel);
        bindExitEditMode(view,viewModel);
        bindCopy(view);
        bindPaste(view,viewModel);
        bindSendText(view,viewModel);
        bindAddContact(view,viewModel);
        bindOpenChatForContact(view,viewModel);
        bindShowInfo(view,viewModel);
        bindExportAction(view, viewModel);
        bindSetMessageId(view,viewModel);
        bindOpenDetails(view,viewModel);
        bindOpenMenu(view, viewModel);
        bindShareAction(view,viewModel);
        bindOpenContact(view,viewModel);
        bindDeclineTransfer(view,viewModel);
        bindResumeTransfer(view,viewModel);
        bindCancelFile(view,viewModel);
        bindRetryTransfer(view,viewModel);
        bindAcceptTransfer(view,viewModel);
        bindUploadFile(view,viewModel);
        bindSendFile(view, viewModel);
        bindSendFileJingle(view, viewModel);
        bindMessageText(view,viewModel);
	}
	
	private void bindMessageText(final OneToOneChatView view, final OneToOneChatViewModel viewModel) {
        view.setMessageTextCommand(new SetMessageTextCommand(this, viewModel));
        
    }
    private void bindSendFileJingle(final OneToOneChatView view,final OneToOneChatViewModel viewModel) {
        view.setSendFileJingleCommand(new SendFileJingleCommand(this, viewModel));
        
    }
    private void bindSendFile(final OneToOneChatView view, final OneToOneChatViewModel viewModel) {
        view.setSendFileCommand(new SendFileCommand(this, viewModel) );
    }
    private void bindUploadFile(final OneToOneChatView view, final OneToOneChatViewModel viewModel) {
        view.setUploadFileCommand(new ArgumentCommand(){
            
            @Override
            public boolean canExecute(ModelBoundObject value) {
                // A value that is not a transfer just disables the command, but an incoming
                // transfer throws IllegalArgumentException. Outgoing transfers are enabled only in
                // states 0, 3 or 4.
                Object tmp = value.getValue();
                if( !(tmp instanceof FileTransfer)){
                    return false;
                }
                FileTransfer fileTransfer = (FileTransfer)tmp;
                if(!fileTransfer.isOutgoing()){
                    throw new IllegalArgumentException("only sender can upload file");
                }
                return fileTransfer.getState()==3
                        || fileTransfer.getState()==4
                        || fileTransfer.getState()==0;
            }
            
            @Override
            public void execute(ModelBoundObject value) {
                if (!canExecute(value)) {
                    return;
                }
                FileTransfer ft = (FileTransfer)value.getValue();
                viewModel.uploadFile(ft);
            }
        }       
        );
        
    }
    private void bindRetryTransfer(final OneToOneChatView view, final OneToOneChatViewModel viewModel) {
        view.setRetryTransferCommand(new ArgumentCommand(){
            @Override
            public boolean canExecute(ModelBoundObject value) {
                Object tmp = value.getValue();
                if( !(tmp instanceof FileTransfer)){
                    return false;
                }
                FileTransfer fileTransfer = (FileTransfer)tmp;
                // Enabled only for transfers in state 1 or 6.
                return fileTransfer.getState()==1
                        || fileTransfer.getState()==6;
            }
            @Override
            public void execute(ModelBoundObject value) {
                if (!canExecute(value)) {
                    return;
                }
                viewModel.retryTransfer((FileTransfer) value.getValue() );
            }
        }
        );
        
        
    }
    private void bindAcceptTransfer(final OneToOneChatView view, final OneToOneChatViewModel viewModel) {
        view.setAcceptTransferCommand(new ArgumentCommand(){
            @Override
            public boolean canExecute(ModelBoundObject value) {
                Object tmp = value.getValue();
                if( !(tmp instanceof FileTransfer)){
                    return false;
                }
                FileTransfer fileTransfer = (FileTransfer)tmp;
                // Enabled only for incoming transfers that already carry an incoming file; execute
                // re-checks and silently ignores anything else.
                return !fileTransfer.isOutgoing()
                        && fileTransfer.getIncomingFile() != null;         
            }
            @Override
            public void execute(ModelBoundObject value) {
                if (canExecute(value) ) {
                    FileTransfer ft= (FileTransfer)value.getValue();
                    viewModel.acceptTransfer(ft );
                }
                
            }
        }
        );
    }
    private void bindDeclineTransfer(final OneToOneChatView view, final OneToOneChatViewModel viewModel) {
        // Decline, cancel and resume check only the value's type. Their execute methods cast
        // without calling canExecute, so a value of another type throws ClassCastException there.
        view.setDeclineTransferCommand( new ArgumentCommand(){            
            @Override
            public boolean canExecute(ModelBoundObject value) {
                return (value.getValue() instanceof FileTransfer);
            }
            @Override
            public void execute(ModelBoundObject value) {
                
                FileTransfer ft= (FileTransfer)value.getValue();
                viewModel.declineTransfer( ft ); 
            }
        }
        );
    }
    private void bindCancelFile(final OneToOneChatView view,final OneToOneChatViewModel viewModel) {
        view.setCancelFileCommand(new ArgumentCommand() {
            @Override
            public boolean canExecute(ModelBoundObject value) {
                return (value.getValue() instanceof FileTransfer);
            }
            @Override
            public void execute(ModelBoundObject value) {
                FileTransfer ft= (FileTransfer)value.getValue();
                viewModel.cancelTransfer( ft ); 
            }   
        });
    }
    private void bindResumeTransfer(final OneToOneChatView view,final OneToOneChatViewModel viewModel) {
        view.setResumeTransferCommand(new ArgumentCommand() {
            @Override
            public boolean canExecute(ModelBoundObject value) {
                return (value.getValue() instanceof FileTransfer);
            }
            @Override
            public void execute(ModelBoundObject value) {
                FileTransfer ft= (FileTransfer)value.getValue();
                viewModel.resumeTransfer( ft );
            };
        }
        );
    }
    private void bindOpenContact(final OneToOneChatView view,final OneToOneChatViewModel viewModel) {
        view.setOpenContactCommand(new ArgumentCommand() {
            @Override
            public boolean canExecute(ModelBoundObject value) {
                return (value.getValue() instanceof ContactList.Entry);
            }
            @Override
            public void execute(ModelBoundObject value) {
                Contact contact=(Contact)value.getValue();
                ActionRequest target = viewModel.buildContactRequest(contact);
                navigator.dispatch(target);
            }
        });
    }
    private void bindReloadView(final OneToOneChatView view, final OneToOneChatViewModel viewModel) {
        // Enabled through reloadEnabled, which edit mode clears; executing dispatches the view
        // model's history request.
        reloadCommand = new Command(){
            @Override
            public boolean canExecute() {
                return reloadEnabled;
            }
            @Override
            public void execute() {
                navigator.dispatch(viewModel.buildHistoryRequest());
            }
        };
        view.setReloadCommand(reloadCommand);
    }
    private void bindSendMessage(final OneToOneChatView view, final OneToOneChatViewModel viewModel) {
        // Stored so that onTextChanged can refresh its enabled state.
        sendMessageCommand = new ArgumentCommand() {
			
            @Override
            public void execute(ModelBoundObject modelBoundObject) {
                // Unlike most commands here, bad input throws NullPointerException instead of
                // being ignored: this happens for a null wrapper or for a value that is not a
                // String.
                if (modelBoundObject == null) {
                    throw new NullPointerException("attempt to pass a Null modelBoundObject into sendCommand in OneToOneChatViewController");
                }
                
                // arg should be a string
                Object arg = modelBoundObject.getValue();
                if (arg == null || !(arg instanceof String)) {
                    throw new NullPointerException("attempt to pass invalid data into sendCommand in OneToOneChatViewController: "+arg);
                }
                
                final String text = (String)arg;
                // An empty message is dropped without sending.
                if (Utils.Strings.isEmpty(text)) { // no text!
                    return;
                }
                viewModel.sendMessage(text);
            }
             
            @Override
            public boolean canExecute(ModelBoundObject value) {
                // Besides answering, this records through onTextChanged whether the text is
                // non-empty, and onTextChanged also calls update on this command. A value that is
                // not a String throws ClassCastException on the cast.
                String msgText =(String)value.getValue() ;
                OneToOneChatController.this.onTextChanged(msgText);
                return hasText && viewModel.canSend() ;
            }
        };
        view.setSendMessageCommand(sendMessageCommand );
    }
    private void bindInitiateChat(final OneToOneChatView view, final OneToOneChatViewModel viewModel) {
        view.setInitiateChatCommand(new Command() {
            @Override
            public boolean canExecute() {
                return true;
            }
            @Override
            public void execute() {
                // When a contact is set, a CHECK_CONTACT request is dispatched first. If "alert"
                // read back from returnArgs is true (false when absent), the view model raises its
                // alert and the history request is not dispatched.
                Contact contact = viewModel.getContact();
                
                if (contact != null) {
                    Utils.Arguments returnArgs = new Utils.Arguments();
                    ActionRequest contactRequest = new ActionRequest(RequestScope.DEFAULT, Actions.CHECK_CONTACT , returnArgs.put(  "contact", contact  ));
                    OneToOneChatController.this.navigator.dispatch(contactRequest);
                    if ( returnArgs.getBoolean("alert", false )) {
                        viewModel.onContactAlert();
                        return;
                    }
                }
                // Reached when there is no contact, or when no alert was raised.
                ActionRequest target = viewModel.buildHistoryRequest();
                navigator.dispatch(target);
            }	
        });
    }
    private void bindSendFileDetailed(final OneToOneChatView view, final OneToOneChatViewModel viewModel) {
        view.setSendFileDetailedCommand(new ArgumentCommand() {	
            @Override
            public boolean canExecute(ModelBoundObject value) {
                // Only a HashMap value is accepted; execute reads its "file", "duration" and
                // "message" entries.
                return value.getValue() != null && value.getValue() instanceof HashMap;
            }
            @Override
            public void execute(ModelBoundObject value) {
                if (!canExecute(value)) {
                    return;
                }
                
                HashMap<String, Object> data = (HashMap<String, Object>) value.getValue();
                File file   	= (File)data.get("file");
                Long durationOpt= (Long)data.get("duration");
                String message	= (String)data.get("message");
                
                // The duration is unboxed here, so the map must hold a Long under "duration".
                viewModel.sendMediaFile(file, durationOpt.longValue(), message);
            }	
        });
    }

    private void bindOpenMenu(final OneToOneChatView view,final OneToOneChatViewModel viewModel) { 
        view.setMenuCommand(new Command() {
            @Override
            public boolean canExecute() {
                return viewModel.canOpenMenu();
            }
            @Override
            public void execute() { 
                if(!canExecute()){
                    return;
                }
                ActionRequest target = viewModel.buildMenuRequest();
                navigator.dispatch(target); 
            }
        });
    }
    private void bindOpenDetails(final OneToOneChatView view, final OneToOneChatViewModel viewModel) {
        view.setOpenDetailsCommand(new ArgumentCommand() {
            @Override
            public boolean canExecute(ModelBoundObject value) {
                // The value must be a Contact for the casts here and in execute; the view model
                // decides whether details can be shown.
                return viewModel.canShowDetails((Contact)value.getValue());
            }
            @Override
            public void execute(ModelBoundObject value) {
                if (!canExecute(value)) {
                    return;
                }
                Contact contact = (Contact)value.getValue();
                ActionRequest target = viewModel.buildDetailsRequest(contact);
                navigator.dispatch(target);
            }
        });
    }
    private void bindSetMessageId(final OneToOneChatView view, final OneToOneChatViewModel viewModel) {
        view.setEditMessageCommand(new ArgumentCommand() {	
            @Override
            public boolean canExecute(ModelBoundObject value) {
                // Needs a Long message id and a view model that allows editing; execute passes the
                // unboxed id.
                return (value.getValue() instanceof Long 
                		&& viewModel.canEditMessage());
            }
            
            @Override
            public void execute(ModelBoundObject value) {
                // The message id that we are going to edit
                if (!canExecute(value)) {
                    return;
                }
                
                Long messageId = (Long)value.getValue();                    
                viewModel.editMessage(messageId.longValue());
            }

        });
    }
    
    private void bindAddContact(final OneToOneChatView view, final OneToOneChatViewModel viewModel) {
        view.setAddContactCommand(new ArgumentCommand() {			
            @Override
            public boolean canExecute(ModelBoundObject value) {
                // Enabled when the contact has an account; a null value throws
                // NullPointerException here.
                Contact c=(Contact)value.getValue();
                return c.getAccount() != null;
            }
            @Override
            public void execute(ModelBoundObject value) {
                if (!canExecute(value)) {
                    return;
                }            
                Contact contact = (Contact) value.getValue();
                
                // Rebinds the view model to this contact's conversation, using the chat log of the
                // contact's own account; an account that AccountManager does not hold throws
                // IllegalArgumentException.
                viewModel.setConversation(AccountManager.getChatLog(contact.getAccount()),  contact.getAccount(), contact);
            }
        });
    }
    private void bindSendText(final OneToOneChatView view, final OneToOneChatViewModel viewModel) {
        view.setSendTextCommand(new ArgumentCommand() {

            @Override
            public boolean canExecute(ModelBoundObject value) {
                // Always enabled; a null or non-String value becomes an empty message instead of
                // failing.
                return true;
            }
            @Override
            public void execute(ModelBoundObject modelBoundObject) {
                if (modelBoundObject == null) {
                    throw new NullPointerException("attempt to pass a Null modelBoundObject into sendCommand in OneToOneChatViewController");
                }
                // arg should be a string
                Object arg = modelBoundObject.getValue();
                String text = "";
                if (arg != null && arg instanceof String) {
                    text = (String)arg;
                }
                // Pauses this controller before dispatching a compose request that carries the
                // text, account and contact under "message", "account" and "contact".
                OneToOneChatController.this.pause();
                ActionRequest sendMessage = new ActionRequest(RequestScope.DEFAULT, Actions.COMPOSE_MESSAGE , new Utils.Arguments().put("message", text).put("account", viewModel.getAccount()).put("contact", viewModel.getContact()));
                OneToOneChatController.this.navigator.dispatch(sendMessage);                      
                
            }
            
        });
    }
    private void bindPaste(final OneToOneChatView view, final OneToOneChatViewModel viewModel) {
        view.setPasteCommand(new ArgumentCommand() {
            @Override
            public boolean canExecute(ModelBoundObject value) {
                // Enabled while the clipboard holds text; execute reads it again at run time.
                return (OneToOneChatController.this.getClipboard().getText() != null);
            }
            @Override
            public void execute(ModelBoundObject value) {
                String text =OneToOneChatController.this.getClipboard().getText();
                viewModel.addContent(text);
            }
            
        });
    }
    private Clipboard getClipboard() {
        // Looks up the registered Clipboard on each call and turns the locator's checked
        // exceptions into Error, so callers need no handling.
        try {
            return (Clipboard)ServiceLocator.get(Clipboard.class);
        }
        catch (IllegalAccessException ex) {
            ex.printStackTrace();
            throw new Error("IClipboard not registered in IOC");
        }
        catch (InstantiationException ex) {
            ex.printStackTrace();
            throw new Error("IClipboard not  instance");
        }
    }
    private void bindCopy(final OneToOneChatView view) {
        view.setCopyCommand(new ArgumentCommand() {
            @Override
            public boolean canExecute(ModelBoundObject value) {
                return true;
            }
            @Override
            public void execute(ModelBoundObject modelBoundObject) {
                if (modelBoundObject == null) {
                    throw new NullPointerException("modelBoundObject null in OneToOneChatViewController's copy command.");
                }
                // The value must be a ChatMessage; a null text is copied as an empty string.
                ChatMessage msg= (ChatMessage)modelBoundObject.getValue();
                String text = msg.getContent().getText();
                if(text == null ){
                    text ="";
                }
                OneToOneChatController.this.getClipboard().setText(text);
            }
            
        });
    }
    private void bindExitEditMode(final OneToOneChatView view,final OneToOneChatViewModel viewModel) {
        // Enabled only while editing. Executing leaves edit mode on the view model, resets the
        // three flags to their initial values, and updates this command, reload and enter-edit so
        // their enabled state follows.
        exitEditCommand = new Command() {
            @Override
            public void execute() { 
                viewModel.setEditMode(false); 
    			reloadEnabled = true;    			
    			editing = false;
    			canEnterEdit = true;
    			update();
    			reloadCommand.update();
    			enterEditCommand.update();
                
            }               
            @Override
            public boolean canExecute() {
                return editing ;
            }
        };
        view.setExitEditCommand(exitEditCommand );
    }
    private void bindSelectFile(final OneToOneChatView view,final OneToOneChatViewModel viewModel) {
        view.setSelectFileCommand(new ArgumentCommand(){
            @Override
            public boolean canExecute(ModelBoundObject value) {
                // Enabled while the view model is editable. Only the first selected file is added,
                // and an empty selection throws ArrayIndexOutOfBoundsException.
                return viewModel.isEditable();
                
            }
            @Override
            public void execute(ModelBoundObject value) {
                FileSelection fileSelected = (FileSelection)value.getValue();
                viewModel.addContent(fileSelected.getFiles()[0]);
            }
            
        });
    }

    private void bindEnterEditMode(OneToOneChatView view,final OneToOneChatViewModel viewModel) {
        // Enabled when the view model is editable and edit mode is not already on. Executing
        // mirrors exit-edit: it disables reload and further entry, then refreshes the related
        // commands.
        enterEditCommand = new Command() {
            
            @Override
            public boolean canExecute() {
                return (viewModel.isEditable() && canEnterEdit);
            }
            @Override
            public void execute() {
                viewModel.setEditMode(true);
    			reloadEnabled = false;    			
    			editing = true;
    			canEnterEdit = false;
    			update();
    			exitEditCommand.update();
    			reloadCommand.update();
                
          
            }                
        };
        view.setEnterEditCommand(enterEditCommand );
    }
    private void bindOpenChatForContact(final OneToOneChatView view,final OneToOneChatViewModel viewModel)
    {
        // Open-chat, show-info, export and share follow one pattern: the view model decides
        // availability and builds the request, and execute re-checks availability before
        // dispatching.
        view.setOpenChatCommand(new Command(){
            @Override
            public boolean canExecute() {
                return viewModel.canOpenChat();
            }
            @Override
            public void execute() {
                
                if (!canExecute()) {
                    return;
                }
                ActionRequest action = viewModel.buildOpenChatRequest();
                navigator.dispatch(action);
                
                
            }
            
        });    
	}
    private void bindShowInfo(final OneToOneChatView view,final OneToOneChatViewModel viewModel)
    {
        view.setShowInfoCommand(new Command(){
            @Override
            public boolean canExecute() {
                return viewModel.canShowInfo();
            }
            @Override
            public void execute() {
                
                if (!canExecute()) {
                    return;
                }
                ActionRequest action = viewModel.buildInfoRequest();
                navigator.dispatch(action);
            }
            
        });    
	}
    
    private void bindExportAction(final OneToOneChatView view,final OneToOneChatViewModel viewModel)
    {
        view.setExportCommand(new Command(){
            @Override
            public boolean canExecute() {
                return viewModel.canExport();
            }
            @Override
            public void execute() {
                
                if (!canExecute()) {
                    return;
                }
                ActionRequest action = viewModel.buildExportRequest();
                navigator.dispatch(action);                
            }
            
        });    
	}
    private void bindShareAction(final OneToOneChatView view,final OneToOneChatViewModel viewModel) {
        view.setShareCommand(new Command(){
            @Override
            public boolean canExecute() {
                return viewModel.canShare();
            }
            @Override
            public void execute() {
                
                if (!canExecute()) {
                    return;
                }
                ActionRequest action = viewModel.buildShareRequest();
                navigator.dispatch(action);                
            }
            
        });    
	}

    @Override
    protected Class getViewClass()
    {
        return OneToOneChatView.class;
    }    

    /**
     * Registers this controller for the view's callbacks; onResume does the same after a pause.
     */
    @Override
    protected void onStart()
    {
        ((OneToOneChatView)boundView).setListener(this);
    }

	/**
	 * Detaches the view model, then clears the listener only if a view is still bound.
	 */
	@Override
    protected void onStop()
    {        
        ((OneToOneChatViewModel)boundModel).detach();
        if (this.boundView != null)
        	((OneToOneChatView)boundView).setListener(null);
    }

    /**
     * Same teardown as onStop, except the view is cast without checking for null.
     */
    @Override
    protected void onPause() {
        ((OneToOneChatViewModel)boundModel).detach();
        ((OneToOneChatView)boundView).setListener(null);        
    }

    @Override
    protected void onResume() {
        ((OneToOneChatView)boundView).setListener(this);
    }
    
    /**
     * Also called from the send command's canExecute. It requires bindCommands to have run, since
     * sendMessageCommand is assigned there.
     */
    public void onTextChanged(String value)
    {
       this.hasText = !Utils.Strings.isEmpty(value);
       this.sendMessageCommand.update(); 
     }
    
    /**
     * Like the other target setters, this takes effect only if called before createViewModel.
     */
    public void setPendingTarget(ActionRequest pendingTarget)
    {
        this.pendingTarget =pendingTarget;
    }
    

}
