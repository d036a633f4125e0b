#!/bin/bash
# Study volume of days (mellevex.util.VolumeChecker): collectstudies.sh -t -s <yyyy-mm-dd> -e <yyyy-mm-dd>
# prints "TOTAL <studies> <size>": the studies received from the start to the end day (STUDYTBL's
# RCVDATETIME) and the sum of their SUMSIZE.
while getopts ts:e: o; do
    case $o in t) ;; s) from=$OPTARG ;; e) to=$OPTARG ;; *) exit 2 ;; esac
done
day='^[0-9]{4}-[0-9]{2}-[0-9]{2}$'
[[ $from =~ $day && $to =~ $day ]] || { echo "usage: $0 -t -s yyyy-mm-dd -e yyyy-mm-dd" >&2; exit 2; }
setenv() { sed -n "s/^$1=//p" "${PACS_HOME:-/home/medsrv}/etc/setenv.prp" | tail -n 1; }
mysql -h "$(setenv MYSQL_HOST)" -P "$(setenv MYSQL_TCP_PORT)" -u "$(setenv USER)" -N -B "$(setenv DBNAME)" \
    -e "SELECT 'TOTAL', COUNT(*), COALESCE(SUM(SUMSIZE), 0) FROM $(setenv STUDYTBL) WHERE DATE(RCVDATETIME) BETWEEN '$from' AND '$to'"
