package com.minoto.creditcardwidget;

/**
 * Reads a parcelled payment state back; a missing state is "incomplete", as a new session starts.
 */
class PaymentStateParser {

    static String parse(String state) {
        return state == null ? "incomplete" : state;
    }
}
