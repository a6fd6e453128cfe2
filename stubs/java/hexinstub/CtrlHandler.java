// Stand-in for the Hexin quote and trading server (test stub): the dispatch point for control (form) requests.
package hexinstub;

/**
 * Answers REQUEST_CTRL (0x40000) and REQUEST_CTRL_OK (0x50000) requests, and COMMAND requests for nodes of
 * kind=form (the trading forms). The server-defined forms (DATA_TYPE_CTRL replies, MainCanvas.processControls)
 * are written separately: install an implementation with {@link StubServer#setCtrlHandler(CtrlHandler)}.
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

	/** Until the forms exist: a tip saying so, on the current page. */
	CtrlHandler PENDING = new CtrlHandler() {
		public Reply handle(Handler server, Session s, Request r, Nodes.Node node) {
			String what = node == null ? "控件请求" : node.name;
			return server.text(r, Reply.TEXT | 0x20, Reply.PG_CURPAGE, "提示", what + ": 交易表单尚未提供(模拟服务器)",
					"CTRL not implemented yet (form " + (node == null ? "-" : node.attr("form", "?")) + ")");
		}
	};
}
