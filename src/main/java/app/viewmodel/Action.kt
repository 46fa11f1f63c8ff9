package app.viewmodel

/**
 * What a screen asks its view model to do; each screen's actions are a sealed family of this.
 */
interface Action
