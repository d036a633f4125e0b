#!/usr/bin/env bash
# Installs the server on this machine, run as root: Debian packages, the build, then the server home
# /home/medsrv (install/home.sh) and the parts that other install/*.sh lay out. Safe to run again.
# Environment: PACS_HOME (default /home/medsrv), PACS_MVN_ARGS (extra Maven arguments of the build).
set -euo pipefail
export REPO="$(cd "$(dirname "$0")" && pwd)"
export PACS_HOME="${PACS_HOME:-/home/medsrv}"
cd "$REPO"

# Debian packages (install/packages.txt), only those missing
bash install/packages.sh

if [ -f install/build.sh ]; then
  bash install/build.sh
else
  # The build, unless it is newer than every source (src/main/home is no build input); then the dependency jars into target/lib.
  stamp=target/install.stamp
  if [ ! -f "$stamp" ] || [ -n "$(find pom.xml src/main stubs -path src/main/home -prune -o -newer "$stamp" -print -quit)" ]; then
    echo "install: mvn package"
    mvn -B -q package -DskipTests ${PACS_MVN_ARGS:-}
    mvn -B -q dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory=target/lib
    touch "$stamp"
  else
    echo "install: build is up to date"
  fi
fi

for part in home natives db taskd web; do
  if [ -f "install/$part.sh" ]; then
    echo "install: $part"
    bash "install/$part.sh"
  fi
done
echo "install: done ($PACS_HOME)"
