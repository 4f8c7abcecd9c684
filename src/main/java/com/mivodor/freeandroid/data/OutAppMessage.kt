/*
 * An empty event type that is posted on EventBus when the last started activity stops.
 */
package com.mivodor.freeandroid.data

class OutAppMessage
