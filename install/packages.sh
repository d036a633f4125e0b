#!/usr/bin/env bash
# The Debian packages of install/packages.txt that are missing, with apt-get (sudo when not root).
# Run by install.sh and by .ci/run.
set -euo pipefail
cd "$(dirname "$0")/.."
missing=()
for p in $(grep -v '^#' install/packages.txt); do dpkg -s "$p" >/dev/null 2>&1 || missing+=("$p"); done
if [ ${#missing[@]} -gt 0 ]; then
  echo "packages: apt-get install ${missing[*]}"
  sudo=; [ "$(id -u)" = 0 ] || sudo=sudo
  $sudo env DEBIAN_FRONTEND=noninteractive apt-get update -q
  $sudo env DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
fi
