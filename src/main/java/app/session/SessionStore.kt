package app.session

class SessionStore
