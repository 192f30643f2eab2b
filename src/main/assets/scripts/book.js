/* Runs in every book page once it has loaded (BookWebViewClient.onPageFinished). The reader joins
   the lines without separators and runs the text as a javascript: URL, so every statement ends
   with a semicolon, comments are block comments, and the last call returns nothing. */

/* Callbacks named by the markup the reader makes (HtmlExprRenderer.createAnchor/createImage/
   registerExprGroup), each passed on to the Java bridge "jclient". */
function anchorClick(href) { jclient.anchorClick(href); }
function exprClick(expr) { jclient.displayExpr(expr); }
function exprgroupClick(group) { jclient.displayGroup(group); }

/* Called by the reader after the page is set up: restores the saved scroll position (the reader
   scales the page height by the saved fraction) and shows the page again. */
function setScroll() { jclient.setVerticalPosition(String(document.body.scrollHeight), 'true'); }

/* The elements with id UP, LEFT and RIGHT each hold the link to the parent, previous and next page. */
function createNav() {
  var nav = '<nav>';
  var ids = ['UP', 'LEFT', 'RIGHT'];
  for (var i = 0; i < ids.length; i++) {
    var e = document.getElementById(ids[i]);
    if (e) nav += e.outerHTML;
  }
  jclient.createNav(nav + '</nav>');
}

/* A group (class "group", named by its id) sends all of its expressions at once through its link
   of class "all". */
function createGroups() {
  var groups = document.getElementsByClassName('group');
  for (var i = 0; i < groups.length; i++) {
    var exprs = groups[i].getElementsByClassName('expr');
    for (var j = 0; j < exprs.length; j++) jclient.registerExpr(groups[i].id, exprs[j].textContent);
    var all = groups[i].getElementsByClassName('all');
    if (all.length > 0) all[0].setAttribute('href', jclient.registerExprGroup(groups[i].id));
  }
}

/* Each expression (class "expr") is replaced by its formula image, which sends it when tapped. */
function createImages() {
  var exprs = document.getElementsByClassName('expr');
  for (var i = 0; i < exprs.length; i++) exprs[i].innerHTML = jclient.createImage(exprs[i].textContent);
}

/* Links to book pages navigate through the reader, which keeps the history. */
function followLink() { anchorClick(this.getAttribute('href')); return false; }
function createLinks() {
  var links = document.getElementsByTagName('a');
  for (var i = 0; i < links.length; i++) {
    var href = links[i].getAttribute('href');
    if (href && href.indexOf('.html') > 0 && href.indexOf(':') == -1) links[i].onclick = followLink;
  }
}

function setupPage() {
  createNav();
  createGroups();
  createImages();
  createLinks();
  jclient.done();
}
setupPage();
