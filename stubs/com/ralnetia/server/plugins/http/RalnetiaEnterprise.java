// Stand-in for the outside OLAP server API: marker class of the HTTP plug-in; only its package (version info) is read.
package com.ralnetia.server.plugins.http;

public class RalnetiaEnterprise {
}
