/*
 * Collects what a file send needs: the accounts, a file source, the chosen contacts and a prepared
 * send request, plus attachments, file names and options kept for callers. Contacts live both in
 * the ordered selectedContacts set, which addContact and removeContact edit, and in contactList,
 * the vector passed to setContacts. buildSendMessage copies the set back into that vector before
 * filling the request. isReady is the check to make before building.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * The ContactSelectionModel models the selection of contacts to which a file is sent.
 * It also encodes the maximum number of contacts allowed 
 * @see ObservableModel
 *
 */
public class ContactSelectionModel extends ObservableModel
{
    private Account[] accounts;
    private FileSource fileSource;
    private ActionRequest sendMessage;
    private ActionRequest pendingMessage;
    private Vector<Contact> contactList;
    private Attachment[]  attachments;
    private int maxContacts;
    
    // Contacts currently selected
    private LinkedHashSet<Contact> selectedContacts = new LinkedHashSet<Contact>();    
    private String[] fileNames;
    private SendOption[] options;
    
    public void setPendingMessage(ActionRequest pendingMessage)
    {
        this.pendingMessage = pendingMessage;
    }

    public void setSendMessage(ActionRequest sendMessage)
    {
        this.sendMessage = sendMessage;
    }
    
    public boolean hasPendingMessage()
    {
        return this.pendingMessage!=null;
    }

    public ActionRequest getPendingMessage()
    {
        return this.pendingMessage;
    }
    
    /**
     * Needs a file, a send request and at least one contact; maxContacts 0 means no upper bound.
     * Example: a limit of 3 with 4 contacts selected gives false, while a limit of 0 with 4
     * selected gives true.
     */
    public boolean isReady(){
        return ( fileSource.getFile() !=null
                && sendMessage != null
                && selectedContacts !=null && selectedContacts.size() >0 
                && (selectedContacts.size()<=maxContacts || maxContacts ==0) );
    }
    
    /**
     * setContacts must have run first, because contactList is only assigned there and is cleared
     * and refilled in place here. The request is filled under the keys "account", "file" and
     * "contact", and the same request object is returned.
     */
    public ActionRequest buildSendMessage()
    {
        syncContacts(selectedContacts);
        sendMessage.getArguments().put("account", accounts);
        sendMessage.getArguments().put("file", fileSource );
        sendMessage.getArguments().put("contact", contactList);
        return sendMessage;
    }
    public int getMaxContacts()
    {
        return maxContacts;
    }

    public void setMaxContacts(int maxContacts)
    {
        this.maxContacts = maxContacts;
    }

    public Attachment[] getAttachments()
    {
        return attachments;
    }
    
    public void setAttachments(Attachment[] fileAttachments)
    {
        this.attachments = fileAttachments;
    }

    /**
     * Stores the caller's vector itself, so a later buildSendMessage rewrites that vector; the
     * selection restarts from exactly these contacts before observers are told.
     */
    public void setContacts(Vector<Contact> contacts) {
        this.contactList=contacts;
        this.selectedContacts.clear();
        this.selectedContacts.addAll(contacts);
        notifyObservers();
    }
    
    public void syncContacts(LinkedHashSet<Contact> contacts)
    {
        contactList.clear();
        contactList.addAll(contacts);
    }
    
    public int getContactCount()
    {
        return selectedContacts.size();
    }
    
    public void setFile(FileSource aSource)
    {
        this.fileSource  = aSource;
    }

    public void setFileNames(String[] fileNames) {
        this.fileNames = fileNames;
        
    }
    public LinkedHashSet<Contact> getSelectedContacts() {
        return selectedContacts;
        
    }

    public String[] getFileNames() {
       return this.fileNames;
        
    }
    /**
     * Returns the name of a single contact selected
     * 
     * @return name of contact
     */
    public String getSingleContactName() {
        String name = "";
        
         if (selectedContacts.size() == 1) {
             Contact next = selectedContacts.iterator().next();
             name = next.getDisplayName();
         }       
        
        return name;
    }
    
    public void setOptions(SendOption[]  options) {
        this.options = options;
    }
    

    public SendOption[] getOptions() {
        return this.options;
    }
        

    public void setAccounts(Account[] accounts) {
        this.accounts=accounts;
        
    }

    /**
     * Adds only while fewer than maxContacts contacts are selected, so with maxContacts 0 every
     * call returns false. Adding a contact already in the set leaves the set unchanged but still
     * returns true.
     */
    public boolean addContact(Contact contact)
    {
        if( selectedContacts.size() < maxContacts)
          {
            selectedContacts.add(contact);
            return true;
          }
          else
          {
            return false;
          }
    }

    public void removeContact(Contact contact)
    {
        selectedContacts.remove(contact);        
    }
        
}
