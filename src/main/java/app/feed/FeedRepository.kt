package app.feed

class FeedRepository
