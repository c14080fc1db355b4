package app.network

class NetworkMonitor
