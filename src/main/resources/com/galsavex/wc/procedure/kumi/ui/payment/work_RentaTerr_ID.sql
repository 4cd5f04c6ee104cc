select e.ClaimsExec_ID, e.ExecDate, e.ExecNumber, e.IsCourtOrder, e.CourtOrderDate, e.CourtOrderNumb
from ClaimsExec e, ClaimsRes r, Claims d
where r.ClaimsRes_ID = e.ClaimsRes_ID and d.Claims_ID = r.Claims_ID
