// Stand-in for the Hexin quote and trading server (test stub): the dispatch point for control (form) requests.
package hexinstub;

/**
 * Answers REQUEST_CTRL (0x40000) and REQUEST_CTRL_OK (0x50000) requests, and COMMAND requests for nodes of
 * kind=form (the trading forms). {@link Trading} answers them (DATA_TYPE_CTRL replies, MainCanvas.processControls);
 * another implementation can be installed with {@link StubServer#setCtrlHandler(CtrlHandler)}.
 */
interface CtrlHandler {
	/**
	 * @param server the handler, for its data (market, nodes, accounts) and reply helpers
	 * @param s      the client session (account, current stock, ...)
	 * @param r      the request (already decrypted; parameters in r.p)
	 * @param node   the form node (kind=form, attribute form=login|buy|sell|orders), or null for CTRL requests
	 *               whose page is not a form node
	 * @return the reply, never null
	 */
	Reply handle(Handler server, Session s, Request r, Nodes.Node node);
}
