/*
 * Presenter that collects a create-group-chat model and its commands and passes them to the
 * activity. setModel checks the model's type, stores it and attaches this presenter to it through
 * attachView, and each setter stores one command in a field. bindActivity then copies the model
 * and all six commands onto the activity, so a command reaches the activity only if it was set
 * before a call to bindActivity. Commands that were never set are passed on as null.
 */
package com.tellevel.astrachat.views.groupChat;

import com.tellevel.astrachat.views.SetupViewBase;
import com.tellevel.astrachat.views.ViewActivityKind;

import models.CreateGroupChatModel;

import unnamed.ParameterCommand;
import unnamed.Command;
import unnamed.ViewModel;

/**
 * Presenter for creating a new Group Chat.
 * As such during this process, the user wants to choose
 * 1) a group name and 2) server address to create the group chat on.
 */
public class CreateGroupChatPresenter extends SetupViewBase implements CreateGroupChatCallbacks {

    CreateGroupChatModel model;
    private ParameterCommand participantCommand;
    private ParameterCommand groupChatNameCommand;
    private ParameterCommand conferenceServerCommand;
    private Command selectCommand;
    private Command createNewGroupCommand;
    private Command backCommand;

    @Override
    protected void bindActivity() {
        // The cast throws ClassCastException if the base class's activity is not a
        // CreateGroupChatViewActivity, which is the class getActivityClass returns, so the two
        // must change together.
        CreateGroupChatViewActivity viewActivity = (CreateGroupChatViewActivity) activity;
        viewActivity.setModel(model);

        viewActivity.setSetGroupChatNameCommand(groupChatNameCommand);
        viewActivity.setSetConferenceServerCommand(conferenceServerCommand);
        viewActivity.setSetParticipantCommand(participantCommand);
        viewActivity.setCreateNewGroupCommand(createNewGroupCommand);
        viewActivity.setBackCommand(backCommand);
        viewActivity.setSelectCommand(selectCommand);
    }

    @Override
    public Class<? extends ViewActivityKind> getActivityClass() {
        return CreateGroupChatViewActivity.class;
    }

    @Override
    public void setModel(ViewModel newModel) {
        // A null or wrongly typed model fails here before the field changes, so a rejected call
        // keeps the previous model and skips attachView.
        if (!(newModel instanceof CreateGroupChatModel)) {
            throw new IllegalArgumentException("wrong type of model in" + getClass().getName());
        }
        this.model = (CreateGroupChatModel) newModel;
        model.attachView(this);
    }

    @Override
    public void setGroupChatNameCommand(ParameterCommand command) {
        groupChatNameCommand = command;
    }

    @Override
    public void setCreateNewGroupCommand(Command command) {
        createNewGroupCommand = command;
    }

    @Override
    public void setBackCommand(Command command) {
        backCommand = command;
    }

    @Override
    public void setConferenceServerCommand(ParameterCommand command) {
        conferenceServerCommand = command;
    }

    @Override
    public void setParticipantCommand(ParameterCommand command) {
        participantCommand = command;
    }

    @Override
    public void setSelectCommand(Command command) {
        selectCommand = command;
    }
}
