/*
 * Four connection states, declared in order from connecting to closed.
 */
package model

enum class ConnectionState {
    CONNECTING, OPEN, CLOSING, CLOSED
}
