package com.account.session

/**
 * Posted on the EventBus by BindEmailActivity when a guest has bound an email; the login screen
 * then tells the game and closes.
 */
class SdkEvent
