package app.cache

class FeedCache
