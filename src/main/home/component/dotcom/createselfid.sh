#!/bin/bash
# Creates $CONF/serverid.cfg with this server's ID (mellevex.dotcom.DotcomConfig, when the file is
# missing; run with HOME set). The ID is the short host name, with characters other than letters,
# digits and '-' made '-': it goes into task and job IDs, whose parts are separated by '.' and '_'.
HOME=${HOME:-/home/medsrv}
conf=$(sed -n 's/^CONF=//p' "$HOME/etc/setenv.prp" | tail -n 1)
conf=${conf:-$HOME/var/conf}
[ -f "$conf/serverid.cfg" ] && exit 0
mkdir -p "$conf" && echo "SELF_SERVER_ID=\"$(hostname -s | tr -c 'A-Za-z0-9\n-' '-')\"" > "$conf/serverid.cfg"
