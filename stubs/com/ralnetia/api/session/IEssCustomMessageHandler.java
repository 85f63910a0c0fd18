// Stand-in for the outside OLAP server API: marker type of a custom handler for server messages of a session.
package com.ralnetia.api.session;

public interface IEssCustomMessageHandler {
}
