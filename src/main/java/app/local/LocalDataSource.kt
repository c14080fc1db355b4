package app.local

class LocalDataSource
