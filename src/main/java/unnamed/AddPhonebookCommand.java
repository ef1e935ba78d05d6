package unnamed;

/**
 * A command that writes a contact to the phone's phonebook.
 */
public abstract class AddPhonebookCommand extends Command {
}
