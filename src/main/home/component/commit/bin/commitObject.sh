#!/bin/bash
# Marks a stored object as committed for storage commitment (cases.CommitmentSender, when a device
# uses this server's storage commitment): commitObject.sh -o <object file> -s
# Appends "<SOP Class UID> <SOP Instance UID>" to $COMMIT_VAR/committed.lst, the list of objects this
# server has safely stored.
while getopts o:s o; do
    case $o in o) obj=$OPTARG ;; s) ;; *) exit 2 ;; esac
done
[ -f "$obj" ] || { echo "usage: $0 -o object -s" >&2; exit 2; }
var=$(sed -n 's/^COMMIT_VAR=//p' ${PACS_HOME:-/home/medsrv}/etc/setenv.prp | tail -n 1)
var=${var:-/home/medsrv/var/commit}
get() { /usr/bin/dcmdump -q +P "$1" "$obj" | sed -n 's/^[^[]*\[\([^]]*\)\].*/\1/p' | head -n 1; }
mkdir -p "$var" && echo "$(get 0008,0016) $(get 0008,0018)" >> "$var/committed.lst"
