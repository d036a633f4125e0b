#!/bin/bash
# Called by cases.StorescpReg when an object of a study arrives and auto retrieve is on:
#   autoretrieve.sh <study> start
# The retrieve of the study's priors itself is the prior.AutoRetrieve task that StorescpReg has queued;
# this notes the start in $LOG/autoretrieve.log.
[ $# -eq 2 ] || { echo "usage: $0 study start" >&2; exit 2; }
log=$(sed -n 's/^LOG=//p' "${PACS_HOME:-/home/medsrv}/etc/setenv.prp" | tail -n 1)
echo "$(date '+%Y-%m-%d %H:%M:%S') $2 $1" >> "${log:-/home/medsrv/var/log}/autoretrieve.log"
