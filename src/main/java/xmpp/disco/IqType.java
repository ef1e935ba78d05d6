/*
 * The two info/query kinds used here: a get request and its result.
 */
package xmpp.disco;

public enum IqType {
    GET,
    RESULT
}
