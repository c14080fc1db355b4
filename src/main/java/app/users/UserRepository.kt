package app.users

class UserRepository
