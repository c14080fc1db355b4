package w5

/**
 * Wraps a value that is to be handled once.
 */
class Event<T>(val content: T)
