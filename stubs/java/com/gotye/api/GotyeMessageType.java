/* Stand-in for the chat SDK (see GotyeAPI): what a message carries. */
package com.gotye.api;

public enum GotyeMessageType {
	GotyeMessageTypeText, GotyeMessageTypeImage, GotyeMessageTypeAudio, GotyeMessageTypeUserData
}
