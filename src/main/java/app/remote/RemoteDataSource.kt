package app.remote

class RemoteDataSource
