#!/usr/bin/env bash
# Lays the web application into $PACS_HOME/component/servlets, the folder that Jetty's runner serves at
# the root context (README "Web application"): src/main/webapp (web.xml, sun-jaxws.xml, host pages,
# icons), the compiled GWT modules at Evo/evo and EPVWeb/epvweb (their module bases, two levels deep),
# the project's WSDLs in WEB-INF/wsdl (sun-jaxws.xml) and epws/wsdl (the endpoints' wsdlLocation),
# and Jetty's runner in $PACS_HOME/component/jetty. Safe to run again.
set -euo pipefail
REPO="${REPO:-$(cd "$(dirname "$0")/.." && pwd)}"
PACS_HOME="${PACS_HOME:-/home/medsrv}"
WEB="$PACS_HOME/component/servlets"
cd "$REPO"

# The GWT modules and the runner come from `mvn package`; a build without them (gwt.modules empty) is redone
if [ ! -f target/gwt/evo/evo.nocache.js ] || [ ! -f target/gwt/epvweb/epvweb.nocache.js ] || [ ! -f target/jetty/jetty-runner.jar ]; then
  echo "web: mvn package (GWT compile)"
  mvn -B -q package -DskipTests
fi

mkdir -p "$WEB/Evo/evo" "$WEB/EPVWeb/epvweb" "$WEB/WEB-INF/wsdl" "$WEB/epws/wsdl" "$PACS_HOME/component/jetty"
rsync -a src/main/webapp/ "$WEB/"
rsync -a --delete target/gwt/evo/ "$WEB/Evo/evo/"
rsync -a --delete target/gwt/epvweb/ "$WEB/EPVWeb/epvweb/"
rsync -a src/main/resources/wsdl/ "$WEB/WEB-INF/wsdl/"
rsync -a src/main/resources/wsdl/ "$WEB/epws/wsdl/"
install -m 644 target/jetty/jetty-runner.jar "$PACS_HOME/component/jetty/jetty-runner.jar"

# The build information that Evo's BuildInfo reads from its host page
git_value() { git -C "$REPO" "$@" 2>/dev/null || true; }
sed -i -e "s|@BUILD_TIME@|$(date -u -r target/gwt/evo/evo.nocache.js '+%Y-%m-%d %H:%M:%S')|" \
       -e "s|@GIT_COMMIT_ID@|$(git_value rev-parse HEAD)|" \
       -e "s|@GIT_COMMIT_PRETTY@|$(git_value log -1 --format=%h)|" \
       -e "s|@GIT_COMMIT_DATE@|$(git_value log -1 --format=%cd --date=iso)|" \
       -e "s|@GIT_BRANCH@|$(git_value rev-parse --abbrev-ref HEAD)|" \
       -e "s|@GIT_COMMIT_NUMBER@|$(git_value rev-list --count HEAD)|" "$WEB/Evo/index.html"
echo "web: web application in $WEB"
