package app.config

class ConfigCache
