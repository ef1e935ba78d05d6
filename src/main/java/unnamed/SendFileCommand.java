/*
 * Command that sends a chosen FileEntry through the view model's sendFileEntry; it is enabled only
 * when the view model can send files and is online.
 */
package unnamed;

class SendFileCommand extends ArgumentCommand {
    final OneToOneChatController controller;

    SendFileCommand(OneToOneChatController controller, OneToOneChatViewModel viewModel) {
        this.controller = controller;
        this.viewModel = viewModel;
    }

    @Override
    public void execute(ModelBoundObject value) {
        if (!canExecute(value)) {
            return;
        }
        FileEntry file = (FileEntry) value.getValue();
        viewModel.sendFileEntry(file);
    }

    @Override
    public boolean canExecute(ModelBoundObject value) {
        // A value that is not a FileEntry throws IllegalArgumentException instead of disabling the
        // command, and execute does the same because it calls canExecute first.
        if (!(value.getValue() instanceof FileEntry)) {
            throw new IllegalArgumentException("setSendFileWithJingleCommand, class" + getClass().getSimpleName());
        }
        return (viewModel.canSendFile() && viewModel.isOnline());	
    }

    final OneToOneChatViewModel viewModel;
}
