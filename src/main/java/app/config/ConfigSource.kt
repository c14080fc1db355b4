package app.config

class ConfigSource
