/*
 * Groups player callbacks: messages with any arguments, play state changes as ints, buffering rate
 * updates and time changes.
 */
package com.kb.widget.mediaInterface;

public interface IMediaPlayerMessage {

    interface OnUdpListener {

        void recieveMessage(Object... parameter);
    }

    interface OnPlayStateChangeLister {
        void playStateChange(int update);
    }

    interface OnBufferingRateUpdateLister {
        void BufferingRateUpdate(int update);
    }

    interface OnTimeChangeListener {
        void timeChange();
    }



}
