package app.config

/**
 * The server answered with a config that is not valid (its id is "-1").
 */
internal class ConfigInvalidException : Exception("The Beacon config is not valid")
