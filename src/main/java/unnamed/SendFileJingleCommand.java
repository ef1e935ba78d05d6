/*
 * Command that hands a chosen FileEntry to the view model's sendJingleFile, always passing true as
 * the second argument.
 */
package unnamed;

class SendFileJingleCommand extends ArgumentCommand {
    final OneToOneChatController controller;

    SendFileJingleCommand(OneToOneChatController controller, OneToOneChatViewModel viewModel) {
        this.controller = controller;
        this.viewModel = viewModel;
    }

    @Override
    public void execute(ModelBoundObject value) {
        if (!canExecute(value)) {
            return;
        }
        FileEntry file = (FileEntry) value.getValue();
        viewModel.sendJingleFile(file, true);
    }

    @Override
    public boolean canExecute(ModelBoundObject value) {
        if (!(value.getValue() instanceof FileEntry)) {
            throw new IllegalArgumentException("setSendFileWithJingleCommand, class" + getClass().getSimpleName());
        }
        FileEntry file = (FileEntry) value.getValue();
        // Enabled when the view model supports jingle and no transfer is active for this file's
        // id; a value that is not a FileEntry throws first.
        return (viewModel.isJingleSupported() && !viewModel.hasActiveTransfer(file.id));
    }

    final OneToOneChatViewModel viewModel;
}
