package app.dispatch

class DispatcherProvider
