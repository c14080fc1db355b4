package com.branelor.api.provider.socket

class SocketAbortedException : Exception("The socket connection was aborted")
