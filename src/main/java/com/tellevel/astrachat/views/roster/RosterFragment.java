/*
 * Shows the contact roster in a RecyclerView and turns taps and long presses on its rows into
 * actions that the host supplies as ParameterizedCommand objects. The host hands in the adapter
 * and the commands through setters. setAdapter may come before or after onCreateView, because each
 * side wires the RecyclerView and empty view to whatever the other has already set. A tap either
 * runs clickCommand directly or opens an option dialog whose buttons depend on whether the contact
 * is self, blocked or has a pending invite. Each button wraps the contact in a ContactProvider and
 * passes it to the matching command, while the host activity is cast to ViewActivityBase to hold
 * the current dialog and to RosterViewActivity for avatar viewing and call errors.
 */
package com.tellevel.astrachat.views.roster;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevel.astrachat.views.AdapterEventHandler;
import com.tellevel.astrachat.views.ViewActivityBase;

import analytics.Analytics;
import app.notify.AvatarBitmapLoader;
import app.notify.AvatarImages;
import app.notify.AvatarLoader;
import images.ImageViewTarget;
import com.tellevel.stealth.R;
import util.StringUtils;
import viewer.ImageViewer;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.ContactProvider;
import unnamed.ParameterizedCommand;
import unnamed.PersonalContact;
import unnamed.PresenceManager;

/**
 * Receives row events from RosterAdapter through AdapterEventHandler, since setAdapter registers
 * this fragment as the adapter's event handler.
 */
public class RosterFragment extends Fragment implements AdapterEventHandler {

    /**
     * Stays null until setAdapter is called, which is why onCreateView checks it before passing
     * the empty view.
     */
    private RosterAdapter adapter;
    /**
     * Each command is run with a ContactProvider wrapping the chosen contact. A command must be
     * set before its button or tap can fire, because the listeners call execute on it directly.
     */
    private ParameterizedCommand editCommand;
    private ParameterizedCommand clickCommand;
    private ParameterizedCommand callCommand;
    private ParameterizedCommand deleteCommand;
    private ParameterizedCommand blockCommand;
    private ParameterizedCommand acceptCommand;
    private ParameterizedCommand cancelCommand;
    private ParameterizedCommand rejectCommand;
    /**
     * Both views are only set once onCreateView has run; setAdapter checks them for null so it can
     * be called before the view exists.
     */
    private RecyclerView recyclerView;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.contact_list, container, false);
        recyclerView = view.findViewById(R.id.contact_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter may still be null here; a later setAdapter call attaches it to this
        // RecyclerView.
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.empty_view);
        if (adapter != null) {
            adapter.setEmptyView(emptyView);
        }
        // Keeps the soft keyboard hidden while the roster is on screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter first means the RecyclerView no longer refers to it once the field
        // is cleared below.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        adapter = null;
        editCommand = null;
        clickCommand = null;
        callCommand = null;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAdapterCheckedChangedHandler(int i, boolean isEnabled, CompoundButton aSwitch) {

    }

    @Override
    public void onAdapterClickHandler(int position) {
        // A position of -1 does not point at any row, so the event is dropped before getItem could
        // be called with it.
        if (position == -1) {
            return;
        }
        final Object contact = adapter.getItem(position);
        // Header rows take no action on tap.
        if(((PersonalContact) contact).isHeader()) return;

        // Only an ordinary contact (no pending invite, not the user's own entry) outside
        // restricted mode opens the option dialog. A pending invite, the self entry, or any row
        // while AppConfig.restricted is set goes to clickCommand instead, and runs only if
        // canExecute allows it.
        if (!((PersonalContact) contact).isInvitePending() && !AppConfig.restricted
                && !((PersonalContact) contact).isSelf()) {
            showOptionDialog(position);
        } else {
            // Wraps the final contact so the command reads it through the ContactProvider
            // interface.
            ContactProvider contactProvider = new ContactProvider() {
                @Override public Object getContact() {
                    return contact;
                }
            };
            if (clickCommand.canExecute(contactProvider)) {
                clickCommand.execute(contactProvider);
            }
        }
    }

    public void setEditCommand(ParameterizedCommand editCommand) {
        this.editCommand = editCommand;
    }

    public void setClickCommand(ParameterizedCommand clickCommand) {
        this.clickCommand = clickCommand;
    }

    public void setCallCommand(ParameterizedCommand callCommand) {
        this.callCommand = callCommand;
    }

    public void setDeleteCommand(ParameterizedCommand deleteCommand) {
        this.deleteCommand = deleteCommand;
    }

    public void setBlockCommand(ParameterizedCommand blockCommand) {
        this.blockCommand = blockCommand;
    }

    public void setAcceptCommand(ParameterizedCommand acceptCommand) {
        this.acceptCommand = acceptCommand;
    }

    public void setCancelCommand(ParameterizedCommand cancelCommand) {
        this.cancelCommand = cancelCommand;
    }

    public void setRejectCommand(ParameterizedCommand rejectCommand) {
        this.rejectCommand = rejectCommand;
    }

    /**
     * Unlike a tap, a long press opens the option dialog for any PersonalContact, including
     * pending invites and rows in restricted mode; header rows are still turned away inside
     * showOptionDialog.
     */
    @Override
    public void onAdapterLongClickHandler(int position) {
        if (position == -1) {
            return;
        }
        if (adapter.getItem(position) instanceof PersonalContact) {
            showOptionDialog(position);
        }
    }

    /**
     * Builds a new dialog on each call from roster_option_dialog, shows or hides its buttons by
     * the contact's state, wires each button to a command, and hands the dialog to the host
     * through setDialog.
     */
    private void showOptionDialog(int position) {
        if (position == -1) {
            return;
        }
        final PersonalContact contact = (PersonalContact) adapter.getItem(position);
        // The presence manager belongs to the contact's own account and supplies both the default
        // avatar and the status message below.
        final PresenceManager presenceManager = AccountManager.getPresenceManager(contact.getAccountId());
        // This header check comes after the cast and the presence lookup, so those run for header
        // rows too.
        if(contact.isHeader()) return;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roster_option_dialog);
        dialog.setCanceledOnTouchOutside(true);
        final ImageView avatarImageView = dialog.findViewById(R.id.avatar);
        final TextView nicknameTextView = dialog.findViewById(R.id.nickname);
        final TextView phoneTextView = dialog.findViewById(R.id.phone);
        final TextView personalMessage = dialog.findViewById(R.id.personal_message);
        // Tints the status bubble with the app's background colour; SRC_IN keeps the drawable's
        // shape and replaces its colours.
        personalMessage.getBackground().setColorFilter(AvatarImages.getBackgroundColor(getActivity()), PorterDuff.Mode.SRC_IN);
        final LinearLayout editButton = dialog.findViewById(R.id.option_edit);
        final LinearLayout blockButton = dialog.findViewById(R.id.option_block);
        final LinearLayout unblockButton = dialog.findViewById(R.id.option_unblock);
        final LinearLayout deleteButton = dialog.findViewById(R.id.option_delete);
        final LinearLayout callButton = dialog.findViewById(R.id.option_call);
        final LinearLayout acceptButton = dialog.findViewById(R.id.option_accept_subscription);
        final LinearLayout cancelButton = dialog.findViewById(R.id.option_cancel_subscription);
        final LinearLayout rejectButton = dialog.findViewById(R.id.option_reject_subscription);
        nicknameTextView.setText(contact.getDisplayName());
        // The three subscription buttons start hidden, and only the pending-invite branch below
        // makes any of them visible.
        acceptButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        rejectButton.setVisibility(View.GONE);

        // For the user's own entry only the avatar, nickname and status message remain.
        if(contact.isSelf()){
            editButton.setVisibility(View.GONE);
            blockButton.setVisibility(View.GONE);
            unblockButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
            phoneTextView.setVisibility(View.GONE);
        }else if(contact.isBlocked()) {
            editButton.setVisibility(View.GONE);
            blockButton.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
            nicknameTextView.setCompoundDrawablesWithIntrinsicBounds(
                    getActivity().getResources().getDrawable(R.drawable.blocked), null, null, null);
        } else {
            // A contact with no pending invite, or restricted mode, gets the full action list minus
            // unblock. A pending invite gets only the subscription actions.
            if (!contact.isInvitePending() || AppConfig.restricted) {
                unblockButton.setVisibility(View.GONE);
            } else {
                // Only the subscription actions are offered here
                editButton.setVisibility(View.GONE);
                blockButton.setVisibility(View.GONE);
                unblockButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);
                // Outgoing invite shows cancel; incoming shows accept and reject; if neither flag
                // is set, no action button is left.
                if (contact.isPendingOutgoing()) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else if (contact.isPendingIncoming()) {
                    acceptButton.setVisibility(View.VISIBLE);
                    rejectButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // The phone number is set even when its view was hidden for the self entry.
        phoneTextView.setText(contact.getPhoneNumber().getFormatted());
        AvatarLoader.load(new ImageViewTarget(avatarImageView),
                contact, getActivity(), presenceManager.getDefaultAvatar());
        // The status comes from the presence record for the contact's phone number; an empty
        // status hides the bubble entirely.
        final String status = presenceManager.getPresence(contact.getPhoneNumber()).getStatusMessage();
        if (!StringUtils.isEmpty(status)) {
            personalMessage.setVisibility(View.VISIBLE);
            personalMessage.setText(status);
        } else {
            personalMessage.setVisibility(View.GONE);
        }
        // Before leaving for the image viewer, the host's preventEncrypt flag is set. The avatar
        // is loaded as a 600 by 600 bitmap, encoded and passed to ImageViewer.createIntent.
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RosterViewActivity) getActivity()).preventEncrypt = true;
                Bitmap bitmap = AvatarBitmapLoader.load(getActivity(), contact.getPhoneNumber(), contact.getAccountId(), 600, 600, false);
                Intent intent = ImageViewer.createIntent(getActivity(), null, AvatarBitmapLoader.encode(bitmap), Long.MAX_VALUE, true);
                // createIntent can return null, in which case nothing is started.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        // One provider is shared by every button listener in this dialog.
        final ContactProvider contactProvider = new ContactProvider() {
            @Override public Object getContact() {
                return contact;
            }
        };
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editCommand.execute(contactProvider);
            }
        });
        // Block asks for confirmation in an AlertDialog that replaces the option dialog as the
        // host's dialog. OK records an analytics event, runs blockCommand and clears the host's
        // dialog; Cancel only clears it.
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewActivityBase) getActivity())
                        .setDialog(new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.message_warning)
                                .setMessage(String.format(
                                        getString(R.string.message_warning_block_contact), contact.getDisplayName()))
                                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Analytics.getInstance().trackEvent("RosterFragment", "Block contact", null, null);
                                        blockCommand.execute(contactProvider);
                                        ((ViewActivityBase) getActivity()).setDialog(null);
                                    }
                                })
                                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ((ViewActivityBase) getActivity()).setDialog(null);
                                    }
                                })
                                .show());
            }
        });
        // Delete follows the same confirm pattern as block, with deleteCommand and its own
        // analytics event.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewActivityBase) getActivity())
                        .setDialog(new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.message_warning)
                                .setMessage(getString(
                                        R.string.message_warning_delete_contact, contact.getDisplayName()))
                                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Analytics.getInstance().trackEvent("RosterFragment", "Delete contact", null, null);
                                        deleteCommand.execute(contactProvider);
                                        ((ViewActivityBase) getActivity()).setDialog(null);
                                    }
                                })
                                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ((ViewActivityBase) getActivity()).setDialog(null);
                                    }
                                })
                                .show());
            }
        });
        // Unblock has no confirmation step: it records the event, runs blockCommand and clears the
        // host's dialog.
        unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().trackEvent("RosterFragment", "Unblock contact", null, null);
                blockCommand.execute(contactProvider);
                ((ViewActivityBase) getActivity()).setDialog(null);
            }
        });
        ((ViewActivityBase) getActivity()).setDialog(dialog);
        // When callCommand refuses the contact, the host shows its VoIP error for that contact
        // instead.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callCommand.canExecute(contactProvider)) {
                    callCommand.execute(contactProvider);
                } else {
                    ((RosterViewActivity) getActivity()).showVoipError(contact);
                }
            }
        });
        // Accept, cancel and reject each run their command and then clear the host's dialog.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptCommand.execute(contactProvider);
                ((ViewActivityBase) getActivity()).setDialog(null);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCommand.execute(contactProvider);
                ((ViewActivityBase) getActivity()).setDialog(null);
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rejectCommand.execute(contactProvider);
                ((ViewActivityBase) getActivity()).setDialog(null);
            }
        });
    }

    /**
     * May be called from any thread; the change is posted to the UI thread, where the fragment's
     * view or the notification layout may no longer exist, so both are checked for null first.
     */
    public void setNotificationVisible(final boolean visible) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) return;
                final View notificationLayout = getView().findViewById(R.id.notification);
                if (notificationLayout == null) return;
                if (visible) {
                    notificationLayout.setVisibility(View.VISIBLE);

                } else {
                    notificationLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The adapter must not be null, since setEventHandler is called on it straight away. The empty
     * view and RecyclerView are wired only if onCreateView has already run; otherwise onCreateView
     * does it.
     */
    public void setAdapter(RosterAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setEventHandler(this);
        if (this.emptyView != null) {
            this.adapter.setEmptyView(this.emptyView);
        }
        if (this.recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }
}
