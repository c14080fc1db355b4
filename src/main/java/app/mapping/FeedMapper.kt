package app.mapping

class FeedMapper
