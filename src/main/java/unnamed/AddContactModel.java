package unnamed;

/**
 * Adding a contact. The states, as AddContactViewActivity draws them: 0 start, 1 phone entry, 2
 * looking the number up, 3 already a contact, 4 not registered, 5 lookup failed, 8 added, 9 timed
 * out, 10 alias entry.
 */
public class AddContactModel extends ViewModel {
    private final Account account;
    /**
     * Starts at phone entry (1), not at 0.
     */
    private int state = 1;
    private String countryCode;
    private String phone;
    private String alias;

    /** Looks the number up; a known contact needs no lookup. */
    public final Command addCommand = new Command() {
        @Override
        public boolean canExecute() {
            // Allowed only from phone entry, and only with a valid number.
            return state == 1 && isPhoneValid();
        }

        @Override
        public void execute() {
            // Checked again because execute can be called while the command is disabled.
            if (!canExecute()) {
                return;
            }
            for (PersonalContact contact : presence().getContacts()) {
                // A number already among the contacts goes straight to 3, without asking the
                // service.
                if (contact.getPhoneNumber().getDigits().equals(getFullNumber())) {
                    setState(3);
                    return;
                }
            }
            // Set before the lookup starts, so its answer is taken only while the state is still
            // 2.
            setState(2);
            AccountManager.getConnectionHandler(account).lookup(getFullNumber(), new ConnectionHandler.LookupListener() {
                @Override
                public void onRegistered(boolean registered) {
                    // A registered number goes on to alias entry (10).
                    answer(registered ? 10 : 4);
                }

                @Override
                public void onFailed() {
                    answer(5);
                }

                @Override
                public void onTimeout() {
                    answer(9);
                }
            });
        }
    };

    /** Back to the number after an answer or the alias; otherwise leaves the screen. */
    public final Command backCommand = new Command() {
        @Override
        public boolean canExecute() {
            // Disabled while a lookup runs; cancelLookup ends the lookup.
            return state != 2;
        }

        @Override
        public void execute() {
            // These states return to phone entry. The rest, 4 and 8 included, leave the screen.
            if (state == 3 || state == 5 || state == 9 || state == 10) {
                setState(1);
            } else {
                close();
            }
        }
    };

    /** The contact is written: the flow is done. */
    public final Command doneCommand = new Command() {
        @Override
        public boolean canExecute() {
            // Reachable only from alias entry.
            return state == 10;
        }

        @Override
        public void execute() {
            if (canExecute()) {
                setState(8);
            }
        }
    };

    public AddContactModel(Account account, String countryCode) {
        this.account = account;
        this.countryCode = countryCode;
    }

    private PresenceManager presence() {
        return AccountManager.getPresenceManager(account);
    }

    private void setState(int state) {
        this.state = state;
        changed();
    }

    /** A cancelled lookup's answer is not heard. */
    private void answer(int state) {
        // An answer that arrives after a cancel or any other state change is dropped.
        if (this.state == 2) {
            setState(state);
        }
    }

    public void cancelLookup() {
        // Returns to phone entry only while a lookup runs.
        answer(1);
    }

    public int getState() {
        return state;
    }

    public Account getAccount() {
        return account;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** Country code and number, digits only. */
    public String getFullNumber() {
        // Country code and number are joined first, then reduced to digits.
        return new PhoneNumber(countryCode + phone).getDigits();
    }

    public boolean isPhoneValid() {
        // The country code needs at least one digit and the number at least six, as PhoneNumber
        // counts digits. "12 34 5" has five and fails.
        return countryCode != null && !new PhoneNumber(countryCode).getDigits().isEmpty()
                && phone != null && new PhoneNumber(phone).getDigits().length() >= 6;
    }

    public boolean isAliasValid() {
        // Blank or whitespace-only aliases fail.
        return alias != null && !alias.trim().isEmpty();
    }
}
