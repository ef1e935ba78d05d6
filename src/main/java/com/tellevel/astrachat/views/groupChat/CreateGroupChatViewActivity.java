/*
 * Screen for creating a group chat. Its setters receive the model and commands, which must all be
 * set before the first updateViewFromModel. That first call wires the name and server fields and
 * the select and create buttons. Every call then shows the picked participants and enables create
 * only when the model allows it.
 */
package com.tellevel.astrachat.views.groupChat;

import android.view.View;
import android.widget.TextView;

import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.stealth.R;

import java.util.ArrayList;
import java.util.List;

import models.CreateGroupChatModel;
import unnamed.AppConfig;
import unnamed.Command;
import unnamed.ParameterCommand;
import unnamed.PersonalContact;

/**
 * Creating a group chat: its name and server, the participants picked, create and back.
 */
public class CreateGroupChatViewActivity extends ViewActivityBase {
    private CreateGroupChatModel model;
    private ParameterCommand groupChatNameCommand;
    private ParameterCommand conferenceServerCommand;
    private ParameterCommand participantCommand;
    private Command createNewGroupCommand;
    private Command backCommand;
    private Command selectCommand;
    private boolean initialized;

    @Override
    public int getContentViewId() {
        return R.layout.create_group_chat;
    }

    @Override
    protected void updateViewFromModel() {
        // The update runs on every refresh; without this guard each refresh would add another text
        // watcher and click listener.
        if (!initialized) {
            initialized = true;
            getSupportActionBar().setTitle(R.string.label_new_group);
            watch(R.id.etGroupName, groupChatNameCommand);
            watch(R.id.etServer, conferenceServerCommand);
            // The server field is hidden when AppConfig.otrOnly is set.
            findViewById(R.id.etServer).setVisibility(AppConfig.otrOnly ? View.GONE : View.VISIBLE);
            findViewById(R.id.btnSelect).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSelect).setOnClickListener(v -> selectCommand.execute());
            findViewById(R.id.btnCreate).setVisibility(View.VISIBLE);
            findViewById(R.id.btnCreate).setOnClickListener(v -> createNewGroupCommand.execute());
        }
        List<String> names = new ArrayList<String>();
        for (PersonalContact contact : model.getParticipants()) {
            names.add(contact.getDisplayName());
        }
        ((TextView) findViewById(R.id.tvParticipant)).setText(String.join(", ", names));
        // Checked again on each refresh, so create unlocks as soon as the model's inputs allow it.
        findViewById(R.id.btnCreate).setEnabled(model.canCreate());
    }

    private void watch(int field, final ParameterCommand command) {
        // Each edit passes the field's whole current text to the command, wrapped in a lambda that
        // returns it.
        afterTextChanged(findViewById(field), text -> command.execute(() -> text));
    }

    @Override
    public void onBackPressed() {
        // Back goes to the command instead of the default finish.
        backCommand.execute();
    }

    public void setModel(CreateGroupChatModel model) {
        this.model = model;
    }

    public void setSetGroupChatNameCommand(ParameterCommand command) {
        groupChatNameCommand = command;
    }

    public void setSetConferenceServerCommand(ParameterCommand command) {
        conferenceServerCommand = command;
    }

    public void setSetParticipantCommand(ParameterCommand command) {
        participantCommand = command;
    }

    public void setCreateNewGroupCommand(Command command) {
        createNewGroupCommand = command;
    }

    public void setBackCommand(Command command) {
        backCommand = command;
    }

    public void setSelectCommand(Command command) {
        selectCommand = command;
    }
}
