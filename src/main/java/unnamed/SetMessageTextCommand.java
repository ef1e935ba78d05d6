/*
 * Command that copies a String value into the view model's message text.
 */
package unnamed;

class SetMessageTextCommand extends ArgumentCommand {
    final OneToOneChatController controller;

    SetMessageTextCommand(OneToOneChatController controller, OneToOneChatViewModel viewModel) {
        this.controller = controller;
        this.viewModel = viewModel;
    }

    @Override
    public void execute(ModelBoundObject value) {
        // execute does not call canExecute, so a null wrapper throws NullPointerException and a
        // non-String value throws ClassCastException.
        String text = (String) value.getValue();
        viewModel.setMessageText(text);
    }

    @Override
    public boolean canExecute(ModelBoundObject value) {
        return value != null
                && value.getValue() instanceof String;
    }

    final OneToOneChatViewModel viewModel;
}
