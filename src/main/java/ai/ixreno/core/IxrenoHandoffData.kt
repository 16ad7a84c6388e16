package ai.ixreno.core

// A handoff the widget asks for: the name of the integration that takes over.
data class IxrenoHandoffData(val integration: String)
