#!/bin/bash
# Adds a message of a task to the server's message log (mellevex.util.DrWatson, run with HOME set):
#   addmessage.sh -i <id> -t READY|ERROR|WARNING -l NONE|TMP|VAR <message>
# The line goes to $LOG/drwatson.log. An ERROR or WARNING leaves the flag file $TMP/<id>, so that
# DrWatson sends it once, and a READY message of the same id removes the flag.
while getopts i:t:l: o; do
    case $o in i) id=$OPTARG ;; t) type=$OPTARG ;; l) ;; *) exit 2 ;; esac
done
shift $((OPTIND - 1))
[ -n "$id" ] && [ -n "$type" ] || { echo "usage: $0 -i id -t type -l level message" >&2; exit 2; }
setenv() { sed -n "s/^$1=//p" "${HOME:-/home/medsrv}/etc/setenv.prp" | tail -n 1; }
log=$(setenv LOG) tmp=$(setenv TMP)
echo "$(date '+%Y-%m-%d %H:%M:%S') $type $id $*" >> "$log/drwatson.log"
case "$type" in
    READY) rm -f "$tmp/$id" ;;
    *) : > "$tmp/$id" ;;
esac
