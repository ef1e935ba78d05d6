/*
 * Screen contract for a one-to-one chat: the controller hands it a listener and one command per
 * user action, plain Commands for actions that need no value and ArgumentCommands for actions that
 * take a value from the view. These commands call into OneToOneChatViewModel, which the view
 * shows.
 */
package unnamed;

/**
 * The view of a one-to-one chat: it shows the OneToOneChatViewModel and runs the commands the
 * controller binds.
 */
public interface OneToOneChatView extends ModelView {
    void setListener(ViewListener listener);

    void setMessageTextCommand(ArgumentCommand command);

    void setSendFileJingleCommand(ArgumentCommand command);

    void setSendFileCommand(ArgumentCommand command);

    void setUploadFileCommand(ArgumentCommand command);

    void setRetryTransferCommand(ArgumentCommand command);

    void setAcceptTransferCommand(ArgumentCommand command);

    void setDeclineTransferCommand(ArgumentCommand command);

    void setCancelFileCommand(ArgumentCommand command);

    void setResumeTransferCommand(ArgumentCommand command);

    void setOpenContactCommand(ArgumentCommand command);

    /**
     * Reload, menu, edit mode, open chat, info, export and share need no value, so they come as
     * plain Commands.
     */
    void setReloadCommand(Command command);

    void setSendMessageCommand(ArgumentCommand command);

    void setInitiateChatCommand(Command command);

    void setSendFileDetailedCommand(ArgumentCommand command);

    void setMenuCommand(Command command);

    void setOpenDetailsCommand(ArgumentCommand command);

    void setEditMessageCommand(ArgumentCommand command);

    void setAddContactCommand(ArgumentCommand command);

    void setSendTextCommand(ArgumentCommand command);

    void setPasteCommand(ArgumentCommand command);

    void setCopyCommand(ArgumentCommand command);

    /**
     * Leaving and entering edit mode arrive as two separate plain commands.
     */
    void setExitEditCommand(Command command);

    void setSelectFileCommand(ArgumentCommand command);

    void setEnterEditCommand(Command command);

    void setOpenChatCommand(Command command);

    void setShowInfoCommand(Command command);

    void setExportCommand(Command command);

    void setShareCommand(Command command);
}
